/*
 * Holds values shared across the app: two request codes, fixed paths under the app's data
 * directory, message and title text, and two static strings that start empty and aren't final, so
 * any code can reassign them.
 */
package com.artifex.mupdf.mini;

public class Constants {

    public static final int REQ_START_STANDALONE_PLAYER = 1;
    public static final int REQ_RESOLVE_SERVICE_MISSING = 2;
    public static final String APP_NAME = "com.galdario.ac";
    public static final String LOCAL_PATH = "/data/user/0/com.galdario.ac/ProductDetails/pdfs";
    public static final String INTERNAL_STORAGE_DIRECTORY = "data/data/com.galdario.ac";
    public static final String TEMP_LOCAL_PATH = "/data/user/0/com.galdario.ac/ProductDetails/";
    public static final String MSG_TEXT = "Information shared successfully.";
    public static final String TITLE = "Architecture Magazine";
    public static String PDF_LOCAL_PATH = "";
    public static String PdfName = "";

}
