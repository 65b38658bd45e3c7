/*
 * A small stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library),
 * written from the app's calls: the labels shown by the header or footer.
 */
package com.handmark.pulltorefresh.library;

/**
 * The library's interface also sets the drawable, typeface and last-updated label.
 */
public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
