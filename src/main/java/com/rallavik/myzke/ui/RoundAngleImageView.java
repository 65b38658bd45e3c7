/*
 * Clips the image to a rounded rectangle covering the whole view, rebuilt on every draw from the
 * current size and the two corner radii read at construction.
 */
package com.rallavik.myzke.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rallavik.myzke.R;

/**
 * An ImageView with rounded corners; roundWidth and roundHeight are the corner radii (5px when not
 * set).
 */
public class RoundAngleImageView extends ImageView {

	/**
	 * Fallback in pixels, used when the attribute is missing.
	 */
	private int mRoundWidth = 5;
	private int mRoundHeight = 5;
	private Path mClipPath = new Path();
	private RectF mRect = new RectF();

	public RoundAngleImageView(Context context) {
		this(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView, defStyle, 0);
		// Values come back in pixels, so a dp attribute is already scaled.
		mRoundWidth = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth, mRoundWidth);
		mRoundHeight = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight, mRoundHeight);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Taken from the current size on each draw, so a resize needs no extra handling.
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		// Horizontal radius roundWidth, vertical radius roundHeight: 10 and 5 give flattened
		// elliptical corners.
		mClipPath.addRoundRect(mRect, mRoundWidth, mRoundHeight, Path.Direction.CW);
		// Saved and restored around the image draw so the clip does not stay on the canvas.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
