/*
 * Checks whether external storage is mounted and creates empty, uniquely named jpg files in the
 * public Pictures directory. The camera writes its photos into these files.
 */
package com.cc.android.util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.os.Environment;

public class FileUtils {

	/**
	 * SD卡是否可用
	 */
	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 在相册目录中创建一个新的空jpg文件，失败时返回null
	 */
	public static File createImageFile() {
		File dir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The result of mkdirs is ignored. If the directory is missing, createTempFile throws, and
		// the method returns null.
		dir.mkdirs();
		String prefix = "IMG_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
						.format(new Date()) + "_";
		try {
			// createTempFile inserts random digits between the prefix and ".jpg". Two files
			// created in the same second therefore still get distinct names, such as
			// IMG_<timestamp>_<digits>.jpg.
			return File.createTempFile(prefix, ".jpg", dir);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
