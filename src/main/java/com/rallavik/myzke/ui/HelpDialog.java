/*
 * Shows a full-screen translucent dialog that pages through help images. The last page is a
 * transparent image, so swiping onto it fades the dialog out and dismisses it. The skip button
 * dismisses the dialog at any time.
 */
package com.rallavik.myzke.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallavik.myzke.R;

public class HelpDialog {
	/**
	 * The transparent image must stay last, because the page listener checks positions length-1
	 * and length-2.
	 */
	private int[] imageIds = { R.drawable.ccb_pic_help1,
			R.drawable.ccb_pic_help2, R.drawable.ccb_pic_help3,
			R.drawable.transparent };
	private Dialog mDialog;
	private android.view.View.OnClickListener skipClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mDialog.dismiss();
		}
	};
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Reaching the final, transparent page closes the help.
			if (position == imageIds.length - 1) {
				mDialog.dismiss();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// While dragging from the second-to-last page toward the last one, the whole window
			// fades. An offset of 0.25 gives an alpha of 0.75. setAlpha needs API 11, hence the
			// version check.
			if (position == imageIds.length - 2) {
				if (Build.VERSION.SDK_INT >= 11) {
					View view = mDialog.getWindow().getDecorView();
					if (view != null) {
						view.setAlpha(1 - positionOffset);
					}
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	public HelpDialog(Context context) {
		mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.setContentView(R.layout.ccb_dlg_help);
		mDialog.findViewById(R.id.help_btn_skip).setOnClickListener(
				skipClickListener);
		ViewPager pager = (ViewPager) mDialog.findViewById(R.id.help_viewpager);
		pager.setAdapter(new ImageAdapter());
		pager.setOnPageChangeListener(pageChangeListener);
	}

	public void show() {
		mDialog.show();
	}

	private class ImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageIds.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object item) {
			container.removeView((View) item);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView is built for each page and removed in destroyItem. Because the view
			// itself is the returned key, isViewFromObject compares identity.
			ImageView img = new ImageView(mDialog.getContext());
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setImageResource(imageIds[position]);
			container.addView(img);
			return img;
		}
	}
}
