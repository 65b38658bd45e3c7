/*
 * Plugs the WebView into the app: each navigation goes to UrlHandler first, and page start and
 * finish are passed on to the fragment after the WebView's own handling.
 */
package com.rallavik.myzke.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sends every link through UrlHandler.loadNewUrl and tells the fragment when a page starts and finishes.
 */
public class CCBWebViewClient extends WebViewClient {

	private WebFragment fragment;

	public CCBWebViewClient(WebFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// true: the app handled the link, the WebView does not load it
		return UrlHandler.loadNewUrl(url, view, fragment);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Forwarded after super, so the fragment sees the event once the default handling has run.
		fragment.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		fragment.onPageFinished(view, url);
	}
}
