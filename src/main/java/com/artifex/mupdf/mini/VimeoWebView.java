package com.artifex.mupdf.mini;

/**
 * Plays a Vimeo video in the app from the URL of the path extra.
 */
public class VimeoWebView extends YoutubeVideoActivity {
	@Override
	protected String urlExtra() {
		// Same player as YoutubeVideoActivity; only the extra's name differs.
		return "path";
	}
}
