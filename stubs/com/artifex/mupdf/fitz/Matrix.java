// Stand-in for MuPDF's Matrix: the affine transform [a b c d e f] from page points to pixels.
package com.artifex.mupdf.fitz;

public class Matrix {
	public float a, b, c, d, e, f;

	public Matrix(float a, float b, float c, float d, float e, float f) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.e = e;
		this.f = f;
	}

	float x(float x, float y) {
		return a * x + c * y + e;
	}

	float y(float x, float y) {
		return b * x + d * y + f;
	}
}
