/*
 * Cycles a list of lines through one TextView with a self-rescheduling Runnable on a Handler;
 * setData cancels and restarts the cycle, and the click listener reports the index currently
 * shown.
 */
package com.rallavik.myzke.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

/**
 * A one-line ticker: shows the lines given to setData one at a time, moving on to the next every
 * three seconds and starting over after the last. A tap reports the line shown.
 */
public class ScrollTextVertical extends TextView {

    /**
     * Milliseconds between lines.
     */
    private static final long INTERVAL = 3000;

    private List<String> mData;
    /**
     * Index of the line on screen; reset to 0 by setData and read by the click listener.
     */
    private int mPosition;
    private AdapterView.OnItemClickListener mListener;
    /**
     * Bound to the looper of the thread that builds the view, so the ticks run on that thread.
     */
    private Handler mHandler = new Handler();

    private Runnable mNextTask = new Runnable() {
        @Override
        public void run() {
            // Wraps to the first line after the last: with three lines the index goes 0, 1, 2, 0.
            mPosition = (mPosition + 1) % mData.size();
            setText(mData.get(mPosition));
            // Re-posts itself, so ticking goes on until setData removes it.
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public ScrollTextVertical(Context context) {
        this(context, null);
    }

    public ScrollTextVertical(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ScrollTextVertical(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until there is a listener and at least one line.
                if (mListener != null && mData != null && !mData.isEmpty()) {
                    // No AdapterView exists here, so parent is null and the index serves as both
                    // position and id.
                    mListener.onItemClick(null, ScrollTextVertical.this, mPosition, mPosition);
                }
            }
        });
    }

    public void setData(List<String> data) {
        // Cancels the running cycle first, so two loops never run together and the task never
        // works on a list that was just replaced.
        mHandler.removeCallbacks(mNextTask);
        mData = data;
        mPosition = 0;
        // Null or empty clears the text and leaves no tick scheduled, so mNextTask never takes a
        // remainder by a size of zero.
        if (data == null || data.isEmpty()) {
            setText("");
            return;
        }
        setText(data.get(0));
        // The first change comes one interval after the first line is shown.
        mHandler.postDelayed(mNextTask, INTERVAL);
    }

    public void setListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }
}
