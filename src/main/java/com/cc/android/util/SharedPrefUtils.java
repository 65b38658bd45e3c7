/*
 * Wraps one private preferences file named "config" with typed getters and savers. Every key
 * shares that file, so keys must be unique across the app; ApkUtils' first-run flag and Self's uid
 * and name live there together.
 */
package com.cc.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置信息（保存在同一个SharedPreferences文件中）
 */
public class SharedPrefUtils {

	private static final String PREF_NAME = "config";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		// commit writes before returning, so the value is stored when the call ends. Its boolean
		// result is dropped.
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void saveString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}
}
