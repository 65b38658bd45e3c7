/*
 * Hands each url and ImageView to the Universal Image Loader singleton, which must already be
 * initialized before addTask runs; App.onCreate does that initialization.
 */
package com.cc.android.cache;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载：交给App中初始化的Universal Image Loader（内存缓存、文件缓存、后台加载）
 */
public class ImageLoader {

	private static ImageLoader instance;

	/**
	 * The context argument is never used, and the returned object holds no state.
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * 加载url的图片并显示到imageView中
	 */
	public void addTask(String url, ImageView imageView) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
	}
}
