/*
 * Reads the app's version name and code, the device's ANDROID_ID, and a persisted first-run flag.
 */
package com.cc.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * 应用信息
 */
public class ApkUtils {

	private static final String KEY_FIRST_RUN = "isFirstRun";

	// 本次启动的结果，按Application缓存，同一次启动中多次调用得到相同的答案
	private static Context sFirstRunApp;
	private static boolean sFirstRun;

	/**
	 * 获取版本名称
	 */
	public static String getVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		// If the package info lookup fails, this returns "", and getVersionNum returns 0.
		return info == null ? "" : info.versionName;
	}

	/**
	 * 获取版本号
	 */
	public static int getVersionNum(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 获取设备ID（ANDROID_ID）
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * 是否是安装后的第一次启动（整个第一次启动期间都返回true）
	 */
	public static synchronized boolean isFirstRun(Context context) {
		Context app = context.getApplicationContext();
		// The flag is read only once per Application object. Later calls in the same process reuse
		// sFirstRun, and only a new process reads the preference again.
		if (app != sFirstRunApp) {
			// A missing key defaults to true, meaning the first launch. False is written at once,
			// so the next process reads false. Example: after a fresh install every call returns
			// true until the process ends, and after that every call returns false.
			sFirstRun = SharedPrefUtils.getBoolean(app, KEY_FIRST_RUN, true);
			if (sFirstRun) {
				SharedPrefUtils.saveBoolean(app, KEY_FIRST_RUN, false);
			}
			sFirstRunApp = app;
		}
		return sFirstRun;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
