/*
 * Links a web page's head bar description to native header buttons. registerJSInterface exposes
 * this object to page script as "HeadBar". After each page load, executeJSMethod runs script that
 * reads the head_bar element's content and passes it back to onHeadBarInit. That string is
 * Base64-decoded into JSON, and parsing is posted to a Handler so views are touched on the
 * Handler's thread, not the JavaScript bridge thread. The runnable then gives the JSON to each
 * HeadButton kind together with a key and a view id.
 */
package com.rallavik.myzke.js;

import android.os.Handler;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.rallavik.myzke.R;
import com.rallavik.myzke.ui.BaseFragment;

import org.json.JSONObject;

public class HeadBarJSInterface implements JSInterface {

    private BaseFragment fragment;
    private Handler mHandler;

    /**
     * Written by onHeadBarInit on the bridge thread and read by parseRunnable after the post.
     */
    private JSONObject headBar;
    /**
     * Saved by executeJSMethod so JSHeadButton can later run favorite scripts in the same WebView.
     */
    private WebView webView;

    public HeadBarJSInterface(BaseFragment fragment) {
        this.fragment = fragment;
        // Handler() binds to the Looper of the constructing thread; JSWebFragment constructs this
        // in onActivityCreated.
        this.mHandler = new Handler();
    }

    @Override
    public void registerJSInterface(WebView webView) {
        webView.addJavascriptInterface(this, "HeadBar");
    }

    @Override
    public void executeJSMethod(WebView webView) {
        // The javascript: URL is evaluated in the loaded page. If the element is missing, the
        // script fails in the page and onHeadBarInit is never called.
        webView.loadUrl("javascript:window.HeadBar.onHeadBarInit(document.getElementById('head_bar').content)");
        this.webView = webView;

    }

    @JavascriptInterface
    public void onHeadBarInit(String headBar) {
        try {
            // Bytes become a String in the platform default charset. Bad Base64 or bad JSON is
            // printed and swallowed, nothing is posted, and headBar keeps its previous value.
            byte[] content = Base64.decode(headBar, Base64.DEFAULT);
            String jsonString = new String(content);
            this.headBar = new JSONObject(jsonString);

            mHandler.post(parseRunnable);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private Runnable parseRunnable = new Runnable() {

        @Override
        public void run() {
            if (headBar != null) {
                HeadButton visibleHeadButton = new VisibleHeadButton(fragment);
                // "t_user" is passed here and again to UserHeadButton below. That second call
                // leaves the view unchanged, so its visibility is set only here.
                visibleHeadButton.parseParams(headBar, "t_left_url_back", R.id.page_head_return);
                visibleHeadButton.parseParams(headBar, "t_user", R.id.page_head_user);
                visibleHeadButton.parseParams(headBar, "t_right_is_qrcode", R.id.page_head_code);
                visibleHeadButton.parseParams(headBar, "t_right_chat", R.id.page_head_chat);

                HeadButton urlHeadButton = new UrlHeadButton(fragment);
                urlHeadButton.parseParams(headBar, "t_right_url_search", R.id.page_head_search);
                urlHeadButton.parseParams(headBar, "t_right_url_task", R.id.page_head_task);
                urlHeadButton.parseParams(headBar, "t_right_url_shop_add", R.id.page_head_shop);
                urlHeadButton.parseParams(headBar, "t_right_url_address_add", R.id.page_head_add);

                HeadButton shareHeadButton = new ShareHeadButton(fragment);
                shareHeadButton.parseParams(headBar, "t_right_share", R.id.page_head_share);

                HeadButton userHeadButton = new UserHeadButton(fragment);
                userHeadButton.parseParams(headBar, "t_user", R.id.page_head_user);

                HeadButton titleHeadTextView = new TitleHeadTextView(fragment);
                titleHeadTextView.parseParams(headBar, "t_center_title", R.id.page_head_title);

                // Receives the WebView saved by executeJSMethod, which runs before this runnable
                // is posted.
                HeadButton jsHeadButton = new JSHeadButton(fragment, webView);
                jsHeadButton.parseParams(headBar, "t_fav", R.id.page_head_fav);
            }
        }
    };
}
