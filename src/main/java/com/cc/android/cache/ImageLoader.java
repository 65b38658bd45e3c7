package com.cc.android.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 图片加载：内存缓存 -> 文件缓存（应用缓存目录） -> 网络，在后台线程中加载，主线程中显示
 */
public class ImageLoader {

	private static ImageLoader instance;

	private final Context context;
	private final File cacheDir;
	private final LruCache<String, Bitmap> memoryCache;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageLoader(Context context) {
		this.context = context;
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized ImageLoader getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new ImageLoader(app);
		}
		return instance;
	}

	/**
	 * 加载url的图片并显示到imageView中
	 */
	public void addTask(final String url, final ImageView imageView) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		}.start();
	}

	private Bitmap loadBitmap(String url) {
		File file = new File(cacheDir, Integer.toHexString(url.hashCode()));
		Bitmap bitmap = null;
		if (file.exists()) {
			bitmap = decodeFile(file);
		}
		if (bitmap == null && download(url, file)) {
			bitmap = decodeFile(file);
		}
		if (bitmap != null) {
			memoryCache.put(url, bitmap);
		}
		return bitmap;
	}

	private Bitmap decodeFile(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private boolean download(String url, File file) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			File tmp = new File(file.getPath() + ".tmp");
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			return tmp.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
