// Stand-in for MuPDF's AndroidDrawDevice: PDFBox renders the page and an Android Bitmap carries its pixels.
package com.artifex.mupdf.fitz.android;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;

import com.artifex.mupdf.fitz.Matrix;
import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.Rect;

public final class AndroidDrawDevice {
	public static Matrix fitPage(Page page, int width, int height) {
		Rect b = page.getBounds();
		float scale = Math.min(width / b.x1, height / b.y1);
		return new Matrix(scale, 0, 0, scale, 0, 0);
	}

	public static Matrix fitPageWidth(Page page, int width) {
		float scale = width / page.getBounds().x1;
		return new Matrix(scale, 0, 0, scale, 0, 0);
	}

	public static Bitmap drawPage(Page page, Matrix ctm) {
		// Only ctm.a is used as the scale; MuPDF's drawPage applies the whole matrix, including
		// rotation and offset.
		BufferedImage image = page.render(ctm.a);
		int w = image.getWidth(), h = image.getHeight();
		return Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
	}
}
