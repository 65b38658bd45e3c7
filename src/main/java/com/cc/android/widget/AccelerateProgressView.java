/*
 * Draws an endless animation of five dashes that speed up from left to right, each positioned by s
 * = a·t²/2 from its own time counter. Sizes are derived on the first draw, once the view has a
 * height. Each onDraw advances every counter by one and calls invalidate to schedule the next
 * frame.
 */
package com.cc.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AccelerateProgressView extends View {

	private static final int LINE_COLOR = 0xffefbc2d;
	/**
	 * 加速度因子
	 */
	private static final float ACCELERATION = 0.04f;
	private Paint mPaint = new Paint();
	/**
	 * 每根线条的运动时间
	 */
	private float[] mTimes = new float[5];
	private int totalDistance;
	private float totalTime;
	private int lineHeight;
	private int lineCenter;

	public AccelerateProgressView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public AccelerateProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AccelerateProgressView(Context context) {
		super(context);
	}

	private void initParams() {
		mPaint.setColor(LINE_COLOR);
		lineCenter = getHeight() / 2;
		lineHeight = getHeight();
		totalDistance = getWidth() + lineHeight ;
		// s = at^2 / 2
		totalTime = (float) Math.sqrt(totalDistance * 2 / ACCELERATION);
		float timeStep = totalTime / mTimes.length;
		for (int i = 0; i < mTimes.length; i++) {
			mTimes[i] = timeStep * i;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// lineHeight stays 0 until initParams runs, so sizing waits for a drawn height and retries
		// each frame while the height is 0.
		if(lineHeight < 1){
			initParams();
		}
		mPaint.setStrokeWidth(lineHeight);
		for (int i = 0; i < mTimes.length; i++) {
			float startX = getStartX(mTimes[i]);
			float endX;
			// The last dash ends one time unit behind the first dash, closing the loop.
			if (i + 1 >= mTimes.length) {
				endX = getStartX(mTimes[0] - 1);
			} else {
				endX = getStartX(mTimes[i + 1]);
			}
			// A smaller endX means the following dash has wrapped back to the start, so this one
			// runs to the right edge; otherwise a gap of one line height is left.
			if (endX < startX) {
				endX = this.getWidth();
			} else {
				endX = endX - lineHeight ;
			}
			canvas.drawLine(startX, lineCenter, endX, lineCenter, mPaint);
			mTimes[i]++;
			if (startX >= totalDistance) {
				mTimes[i] = 0;
			}
		}
		invalidate();
	}

	private float getStartX(float t) {

		// s = 1/2 * a * t^2 - 2 * lineHeight
		return ACCELERATION * t * t / 2 - 2 * lineHeight;
	}

}
