/*
 * Gives each screen a fragment manager and the notification service on creation, and ties its
 * lifetime to an app-wide exit broadcast. The receiver registered in onCreate finishes the
 * activity and is unregistered in onDestroy, so only screens still alive receive it.
 */
package com.rallavik.myzke.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Base of the fragment screens. Every screen finishes on ACTION_EXIT_APP, so sending it closes the
 * whole app.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Matched by the IntentFilter in onCreate; any broadcast with this action finishes every
	 * screen still registered.
	 */
	private static final String ACTION_EXIT_APP = "com.rallavik.myzke.ACTION_EXIT_APP";

	protected FragmentManager fm;
	public NotificationManager mNotificationManager;

	private BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set during super.onCreate of subclasses, so code after that call, as in WebActivity, can
		// use fm at once.
		fm = getSupportFragmentManager();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		registerReceiver(mExitReceiver, new IntentFilter(ACTION_EXIT_APP));
	}

	/**
	 * A PendingIntent that opens nothing, for notifications without a target of their own.
	 */
	public PendingIntent getDefalutIntent(int flags) {
		// Request code 1 and an empty Intent are the same on every call, so all callers share one
		// PendingIntent, and the flags decide whether an existing one is reused or updated.
		return PendingIntent.getActivity(this, 1, new Intent(), flags);
	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in onCreate; a receiver left registered would keep the
		// finished activity referenced.
		unregisterReceiver(mExitReceiver);
		super.onDestroy();
	}
}
