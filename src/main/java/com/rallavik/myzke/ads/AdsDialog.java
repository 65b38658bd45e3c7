/*
 * Shows a full-screen translucent dialog holding a pager of ads fetched in the background. It
 * closes on a tap, on paging past the last ad, or after a quiet spell. show sets the dismiss
 * listener, registers for the app-loaded broadcast and starts LoadAdsTask, whose result either
 * fills the pager or dismisses at once. The broadcast starts a polling timer that shares
 * lastOperationTime with the page-scroll callback, so each paging gesture postpones the close.
 * Dismissal cancels pending callbacks and unregisters the receiver.
 */
package com.rallavik.myzke.ads;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cc.android.cache.ImageLoader;
import com.cc.android.util.Utils;
import com.rallavik.myzke.Constants;
import com.rallavik.myzke.R;
import com.rallavik.myzke.ui.WebActivity;

public class AdsDialog implements ViewPager.OnPageChangeListener {

	private Dialog mDialog;
	private ViewPager mViewPager;
	private AdsManager mManager;
	
	private Handler mHandler = new Handler();
	/**
	 * Zero means idle timing has not started yet; the first timer run stamps the current time.
	 */
	private long lastOperationTime = 0;
	// Dismisses the dialog once there has been no paging for 3.5 seconds
	private Runnable mDismissRunnable = new Runnable() {
		@Override
		public void run() {
			if (lastOperationTime == 0) {
				lastOperationTime = System.currentTimeMillis();
			}
			if (System.currentTimeMillis() > lastOperationTime + 3500) {
				mDialog.dismiss();
			} else {
				mHandler.postDelayed(this, 500);
			}
		}
	};
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this broadcast starts the idle timer. Before it arrives, the dialog stays open
			// however long nothing happens.
			mHandler.post(mDismissRunnable);
		}
	};
	
	private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Passing null clears every pending poll, so the runnable cannot run again against a
			// dismissed dialog.
			mHandler.removeCallbacksAndMessages(null);
			mDialog.getContext().unregisterReceiver(mBroadcastReceiver);
		}
	};
	
	public AdsDialog(Context context) {
		mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		mViewPager = new ViewPager(context);
		mDialog.setContentView(mViewPager);
		mManager = new AdsManager(context);
		mViewPager.setOnPageChangeListener(this);
	}
	
	public void show() {
		mDialog.setOnDismissListener(mOnDismissListener);
		mDialog.show();
		
		IntentFilter filter = new IntentFilter(Constants.ACTION_APP_LOADED);
		// The receiver is registered on the dialog's context, the same context the dismiss
		// listener unregisters it from.
		mDialog.getContext().registerReceiver(mBroadcastReceiver, filter);
		new LoadAdsTask().execute();
	}
	
	private class LoadAdsTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// The network request and JSON parsing run off the main thread. onPostExecute then
			// touches the views back on the main thread.
			return mManager.request();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Dismisses both when the request failed and when it succeeded but produced no usable
			// ad.
			if (result && (mManager.getADs().size() > 0)) {
				mViewPager.setAdapter(new AdsAdapter());
			} else {
				mDialog.dismiss();
			}
		}
		
	}
	
	private class OnAdsClickListener implements View.OnClickListener {

		private AD mAD;
		
		public OnAdsClickListener(AD ad) {
			mAD = ad;
		}
		
		@Override
		public void onClick(View v) {
			// A page url of "#" marks an ad with no destination. The tap still closes the dialog.
			if (!mAD.getPageUrl().equals("#")) {
				WebActivity.startWebActivity(mDialog.getContext(), mAD.getPageUrl());
			}
			mDialog.dismiss();
		}
		
	}
	
	private class AdsAdapter extends PagerAdapter {
		
		ImageLoader mLoader = ImageLoader.getInstance(mDialog.getContext());

		// One extra transparent page after the ads; reaching it dismisses the dialog
		@Override
		public int getCount() {
			return (mManager.getADs().size() + 1);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(mDialog.getContext());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// A position equal to the ad count is the trailing extra page. For example, with 3
			// ads, pages 0 to 2 show ads and page 3 is transparent.
			if (position < mManager.getADs().size()) {
				AD ad = mManager.getADs().get(position);
				if (!Utils.isEmpty(ad.getImageUrl())) {
					mLoader.addTask(ad.getImageUrl(), image);
				} else {
					image.setImageResource(R.drawable.sv_pic_loading);
				}
				// Without a page url the image gets no listener, so tapping it does nothing.
				if (!Utils.isEmpty(ad.getPageUrl())) {
					image.setOnClickListener(new OnAdsClickListener(ad));
				}
			} else {
				image.setImageResource(R.drawable.transparent);
			}
			container.addView(image);
			return image;
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Every change of scroll state counts as activity and restarts the 3.5 second quiet
		// window.
		lastOperationTime = System.currentTimeMillis();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Fades the window while leaving the last ad for the transparent page. With 3 ads, going from
		// page 2 at offset 0.25 gives alpha 0.75. setAlpha needs API 11.
		if (position == (mManager.getADs().size() - 1)) {
			if (Build.VERSION.SDK_INT >= 11) {
				View view = mDialog.getWindow().getDecorView();
				if (view != null) {
					view.setAlpha(1.0f - positionOffset);
				}
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Landing on the transparent page closes the dialog, which completes the fade begun in
		// onPageScrolled.
		if (position == mManager.getADs().size()) {
			mDialog.dismiss();
		}
	}
	
}
