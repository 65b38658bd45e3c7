/*
 * Answers a page's file input by storing an adapter callback in the fragment and launching a
 * system picker. The fragment later completes that callback from its activity result, so the
 * stored callback and the request code tie the two halves together.
 */
package com.rallavik.myzke.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Opens a file chooser for the page's file inputs. WebFragment.onActivityResult answers the page
 * with the picked file.
 */
public class CCBWebChromeClient extends WebChromeClient {

	private WebFragment fragment;

	public CCBWebChromeClient(Activity activity, WebFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		// The fragment keeps a single-file callback: the picked file, or null when nothing was picked.
		fragment.mUploadMessage = new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri uri) {
				// Turns the single uri into the array form the page expects; null passes through
				// as null, which the page takes as a cancelled choice.
				filePathCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
			}
		};
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// Any MIME type, while CATEGORY_OPENABLE limits the picker to items that can be opened as
		// a stream.
		intent.setType("*/*");
		// Started from the fragment, so the result comes back to WebFragment's onActivityResult
		// under FILECHOOSER_RESULTCODE.
		fragment.startActivityForResult(Intent.createChooser(intent, "选择文件"),
				WebFragment.FILECHOOSER_RESULTCODE);
		// true promises the WebView an answer through the callback, so it has to be called once
		// per chooser, even when nothing is picked.
		return true;
	}
}
