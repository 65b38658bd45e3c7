/*
 * Formats values for display: an emptiness check that also treats the literal text "null" as
 * empty, seconds as hour and minute text, and metres as metres or two-decimal kilometres.
 */
package com.cc.android.util;

import java.util.Locale;

public class Utils {

	/**	 * 字符串非空判断
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {

		return str == null || "".equals(str) || "null".equals(str);
	}
	
	/**
	 * 时间格式化
	 * 
	 * @param second
	 * @return
	 */
	public static String getMinuteString(int second) {

		// Leftover seconds are dropped: 3725 gives 62 minutes, so hour 1 and minute 2.
		int minute = second / 60;
		int hour = minute / 60;
		minute = minute % 60;
		return hour > 0 ? hour + "小时" + minute + "分钟" : minute + "分钟";
	}

	/**
	 * 距离格式化
	 * 
	 * @param distance
	 * @return
	 */
	public static String getDistanceString(int distance) {
		return distance < 1000 ? distance + "米" : String.format(
				Locale.getDefault(), "%.2f", distance / 1000f)
				+ " 公里";
	}

}
