package com.artifex.mupdf.mini;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays a video in the app: a WebView with JavaScript on loads the URL of the mUrl extra.
 */
public class YoutubeVideoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A WebViewClient makes the WebView load followed links itself rather than handing them to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(urlExtra()));
	}

	//name of the extra that carries the video url
	protected String urlExtra() {
		// Subclasses override this to read the url from another extra.
		return "mUrl";
	}
}
