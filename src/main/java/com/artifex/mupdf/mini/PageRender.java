package com.artifex.mupdf.mini;

/**
 * Moves the reader to a page of the document.
 */
public interface PageRender {
	/**
	 * pageNumber is a page of the document, not a pager item.
	 */
	void gotoPage(int pageNumber);
}
