// Stand-in for MuPDF's Quad: the four corners of a piece of text, upper left to lower right.
package com.artifex.mupdf.fitz;

public class Quad {
	public float ul_x, ul_y, ur_x, ur_y, ll_x, ll_y, lr_x, lr_y;

	public Quad(float ul_x, float ul_y, float ur_x, float ur_y, float ll_x, float ll_y, float lr_x, float lr_y) {
		this.ul_x = ul_x;
		this.ul_y = ul_y;
		this.ur_x = ur_x;
		this.ur_y = ur_y;
		this.ll_x = ll_x;
		this.ll_y = ll_y;
		this.lr_x = lr_x;
		this.lr_y = lr_y;
	}

	public Quad transform(Matrix m) {
		float x;
		x = m.x(ul_x, ul_y); ul_y = m.y(ul_x, ul_y); ul_x = x;
		x = m.x(ur_x, ur_y); ur_y = m.y(ur_x, ur_y); ur_x = x;
		x = m.x(ll_x, ll_y); ll_y = m.y(ll_x, ll_y); ll_x = x;
		x = m.x(lr_x, lr_y); lr_y = m.y(lr_x, lr_y); lr_x = x;
		return this;
	}
}
