/*
 * Draws the image clipped to the largest circle centred in the view, then strokes the border on
 * top of it. The border attributes are read once in the constructor into one paint.
 */
package com.rallavik.myzke.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rallavik.myzke.R;

/**
 * An ImageView drawn as a circle, with an optional border (border_width, border_color).
 */
public class CircleImageView extends ImageView {

	private int mBorderWidth;
	private Path mClipPath = new Path();
	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		// 0 by default, which turns the border off in onDraw.
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
		// STROKE so drawCircle draws a ring instead of a filled disc over the image.
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The smaller half-side, so the circle fits: a 100×60 view gives centre (50, 30) and
		// radius 30.
		float radius = Math.min(cx, cy);
		mClipPath.reset();
		mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		// save and restore confine the clip to the image draw.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderWidth > 0) {
			// Drawn after restore so the ring is not clipped; the radius is pulled in by half the
			// stroke so the ring stays inside, e.g. width 4 and radius 30 put it at 28, covering
			// 26 to 30.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
