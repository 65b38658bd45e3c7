/*
 * A small stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library),
 * written from the app's calls: a WebView that can be pulled from its top (and its bottom).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context) {
        return new WebView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected boolean isReadyForPullEnd() {
        WebView webView = getRefreshableView();
        // a page shorter than the view counts as scrolled to its bottom
        float contentHeight = webView.getContentHeight() * webView.getScale();
        return webView.getScrollY() >= contentHeight - webView.getHeight();
    }
}
