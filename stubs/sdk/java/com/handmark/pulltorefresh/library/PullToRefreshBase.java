/*
 * A small stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library),
 * written from the app's calls. It wraps the refreshable view between a header and a footer
 * label: dragging down while the inner view is at its top (or, in Mode BOTH, up while it is at
 * its bottom) shows the header (footer); letting go past the refresh distance keeps
 * it showing the refreshing label and calls the OnRefreshListener until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only two modes in this stub; the library's Mode also has DISABLED, PULL_FROM_END and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL = 0;
    private static final int RELEASE = 1;
    private static final int REFRESHING = 2;

    /** How far (in dp) the view must be pulled for letting go to refresh it. */
    private static final int REFRESH_DISTANCE_DP = 50;

    private final T mRefreshableView;
    /**
     * Plain TextViews that are only shown or hidden here; the library's loading layouts also hold
     * an image and slide in by scrolling the whole view.
     */
    private final TextView mHeader;
    private final TextView mFooter;
    private final CharSequence[] mStartLabels = {"下拉刷新", "松开刷新", "正在刷新…"};
    private final CharSequence[] mEndLabels = {"下拉刷新", "松开刷新", "正在刷新…"};
    private final int mTouchSlop;
    private final float mRefreshDistance;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private float mDownX;
    private float mDownY;
    /** The header or the footer while it is being pulled out, null otherwise. */
    private TextView mPulled;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A fixed 50 dp threshold against the raw drag. The library instead compares the drag,
        // divided by a friction factor, with the header's height.
        mRefreshDistance = REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density;
        mHeader = createLabelView(context);
        mRefreshableView = createRefreshableView(context);
        mFooter = createLabelView(context);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                setLabel(PULL, pullLabel);
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                setLabel(REFRESHING, refreshingLabel);
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                setLabel(RELEASE, releaseLabel);
            }

            private void setLabel(int state, CharSequence label) {
                if (includeStart) {
                    mStartLabels[state] = label;
                }
                if (includeEnd) {
                    mEndLabels[state] = label;
                }
            }
        };
    }

    public boolean isHeaderShown() {
        return mHeader.getVisibility() == VISIBLE;
    }

    public boolean isFooterShown() {
        return mFooter.getVisibility() == VISIBLE;
    }

    /**
     * Hides the labels at once in this stub, whereas the library scrolls the header back smoothly.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // takes the gesture over from the inner view once it turns into a pull
        return trackPull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackPull(event);
        // keeps getting the gesture when no child took its ACTION_DOWN
        return true;
    }

    private boolean trackPull(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mPulled = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPulled == null && !startPull(event)) {
                    break;
                }
                float distance = pullDistance(event);
                if (distance > 0) {
                    showLabel(mPulled, distance > mRefreshDistance ? RELEASE : PULL);
                } else {
                    mPulled.setVisibility(GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPulled == null) {
                    break;
                }
                TextView pulled = mPulled;
                boolean refresh = pullDistance(event) > mRefreshDistance;
                mPulled = null;
                if (refresh) {
                    mRefreshing = true;
                    showLabel(pulled, REFRESHING);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh(this);
                    }
                } else {
                    pulled.setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mPulled != null) {
                    mPulled.setVisibility(GONE);
                    mPulled = null;
                }
                break;
        }
        return mPulled != null;
    }

    private boolean startPull(MotionEvent event) {
        float dy = event.getY() - mDownY;
        if (mRefreshing || Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(event.getX() - mDownX)) {
            return false;
        }
        if (dy > 0 && isReadyForPullStart()) {
            mPulled = mHeader;
        } else if (dy < 0 && mMode == Mode.BOTH && isReadyForPullEnd()) {
            mPulled = mFooter;
        }
        return mPulled != null;
    }

    private float pullDistance(MotionEvent event) {
        float dy = event.getY() - mDownY;
        return mPulled == mHeader ? dy : -dy;
    }

    private void showLabel(TextView labelView, int state) {
        labelView.setText((labelView == mHeader ? mStartLabels : mEndLabels)[state]);
        labelView.setVisibility(VISIBLE);
    }

    private static TextView createLabelView(Context context) {
        TextView labelView = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        labelView.setPadding(padding, padding, padding, padding);
        labelView.setGravity(Gravity.CENTER);
        labelView.setVisibility(GONE);
        return labelView;
    }
}
