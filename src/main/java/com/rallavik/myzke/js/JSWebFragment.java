/*
 * WebFragment that attaches the head bar bridge. It registers the bridge on mWebView once the
 * activity is created, and after every finished page load it asks the page for its head bar data,
 * so the header is rebuilt for each page.
 */
package com.rallavik.myzke.js;

import android.os.Bundle;
import android.webkit.WebView;

import com.rallavik.myzke.ui.WebFragment;

public class JSWebFragment extends WebFragment {

    private JSInterface headBarInterface;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The null check keeps a single bridge instance if onActivityCreated runs again.
        if (headBarInterface == null)
            headBarInterface = new HeadBarJSInterface(this);
        headBarInterface.registerJSInterface(mWebView);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        headBarInterface.executeJSMethod(mWebView);
    }
}
