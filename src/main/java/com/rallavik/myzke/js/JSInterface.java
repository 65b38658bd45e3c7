/*
 * Contract for a JavaScript bridge: register the object on a WebView, then call into the page once
 * it has loaded.
 */
package com.rallavik.myzke.js;

import android.webkit.WebView;

public interface JSInterface {

    void registerJSInterface(WebView webView);

    void executeJSMethod(WebView webView);

}
