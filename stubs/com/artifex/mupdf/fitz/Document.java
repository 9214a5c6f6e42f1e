// Stand-in for MuPDF's Document (com.artifex.mupdf.fitz), which no reachable registry serves: it opens
// PDFs through Apache PDFBox, with only the members that the reader calls.
package com.artifex.mupdf.fitz;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

public class Document {
	public static final String META_INFO_TITLE = "info:Title";
	private final byte[] data;
	private PDDocument pdf;

	private Document(byte[] data) {
		this.data = data;
		authenticatePassword("");
	}

	public static Document openDocument(String path) {
		try {
			return new Document(Files.readAllBytes(Paths.get(path)));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The mimetype is ignored and every buffer is read as PDF, whereas MuPDF picks its handler by
	 * it.
	 */
	public static Document openDocument(byte[] buffer, String mimetype) {
		return new Document(buffer);
	}

	// A PDF with a user password stays unread until the right password is given.
	public boolean needsPassword() {
		return pdf == null;
	}

	public boolean authenticatePassword(String password) {
		try {
			pdf = Loader.loadPDF(data, password);
			return true;
		} catch (InvalidPasswordException e) {
			return false;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int countPages() {
		return pdf.getNumberOfPages();
	}

	public Page loadPage(int number) {
		return new Page(pdf, number);
	}

	public String getMetaData(String key) {
		return META_INFO_TITLE.equals(key) ? pdf.getDocumentInformation().getTitle() : null;
	}

	// A PDF has a fixed layout: layout changes nothing and a bookmark is the page number itself.
	public boolean isReflowable() {
		return false;
	}

	public void layout(float width, float height, float em) {
	}

	public long makeBookmark(int page) {
		return page;
	}

	public int findBookmark(long mark) {
		return (int) mark;
	}
}
