// Stand-in for MuPDF's Rect: a box from (x0, y0) to (x1, y1).
package com.artifex.mupdf.fitz;

public class Rect {
	public float x0, y0, x1, y1;

	public Rect(float x0, float y0, float x1, float y1) {
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
	}

	/**
	 * Only two corners are mapped, whereas MuPDF maps all four.
	 */
	public Rect transform(Matrix m) {
		float ax = m.x(x0, y0), ay = m.y(x0, y0), bx = m.x(x1, y1), by = m.y(x1, y1);
		x0 = Math.min(ax, bx);
		y0 = Math.min(ay, by);
		x1 = Math.max(ax, bx);
		y1 = Math.max(ay, by);
		return this;
	}

	public boolean contains(float x, float y) {
		return x >= x0 && x < x1 && y >= y0 && y < y1;
	}
}
