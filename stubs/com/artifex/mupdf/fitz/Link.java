// Stand-in for MuPDF's Link: where a link sits on its page and either its web URI or its target page.
package com.artifex.mupdf.fitz;

public class Link {
	public Rect bounds;
	public String uri;
	public int page;

	public Link(Rect bounds, String uri, int page) {
		this.bounds = bounds;
		this.uri = uri;
		this.page = page;
	}
}
