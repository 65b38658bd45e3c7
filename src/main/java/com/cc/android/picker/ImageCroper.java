/*
 * Starts the camera or the gallery picker from a fragment and returns a decoded image to the
 * listener, scaled down to fit within a requested box. The fragment must pass its onActivityResult
 * calls on to this object. captureImageAndCrop and pickImageAndCrop store the target size and the
 * capture file in fields. onActivityResult and decodeBitmap read those fields later, so one
 * request must finish before another starts on the same instance.
 */
package com.cc.android.picker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.rallavik.myzke.ui.BaseFragment;

/**
 * 拍照或从相册选取图片，并缩放到指定的最大尺寸
 */
public class ImageCroper {

	/**
	 * These codes tell the two kinds of result apart when the fragment passes them on, so they
	 * must differ from any other request code that fragment uses.
	 */
	private static final int REQUEST_CAPTURE = 201;
	private static final int REQUEST_PICK = 202;

	public interface OnImageCropedListener {
		public void onImageCroped(Bitmap bitmap, File imgFile);
	}

	private BaseFragment fragment;
	private OnImageCropedListener listener;
	/**
	 * This field is set only by captureImageAndCrop and cleared by pickImageAndCrop. A capture
	 * result that arrives after a pick finds it null and is ignored.
	 */
	private File captureFile;
	private int width;
	private int height;

	public ImageCroper(BaseFragment fragment) {
		this.fragment = fragment;
	}

	public void setOnImageClipedListener(OnImageCropedListener listener) {
		this.listener = listener;
	}

	/**
	 * 拍照（保存到file），结果缩放到最大w×h
	 */
	public void captureImageAndCrop(File file, int w, int h) {
		captureFile = file;
		width = w;
		height = h;
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// 输出地址同时放在ClipData中并授予读写权限（系统不再改写该文件地址）
		intent.setClipData(ClipData.newRawUri("", uri));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				| Intent.FLAG_GRANT_READ_URI_PERMISSION);
		fragment.startActivityForResult(intent, REQUEST_CAPTURE);
	}

	/**
	 * 从相册选取图片，结果缩放到最大w×h
	 */
	public void pickImageAndCrop(int w, int h) {
		captureFile = null;
		width = w;
		height = h;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		fragment.startActivityForResult(intent, REQUEST_PICK);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		Uri uri;
		// A capture result is read back from the file handed to the camera, not from the returned
		// Intent, which may be null here.
		if (requestCode == REQUEST_CAPTURE && captureFile != null) {
			uri = Uri.fromFile(captureFile);
		} else if (requestCode == REQUEST_PICK && data != null
				&& data.getData() != null) {
			uri = data.getData();
		} else {
			return;
		}
		try {
			Bitmap bitmap = decodeBitmap(uri);
			if (bitmap != null && listener != null) {
				// Only camera results come with a file; a gallery pick passes null as imgFile.
				listener.onImageCroped(bitmap,
						requestCode == REQUEST_CAPTURE ? captureFile : null);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private InputStream openStream(Uri uri) throws IOException {
		return fragment.getActivity().getContentResolver().openInputStream(uri);
	}

	// 先按2的幂缩小解码，再精确缩放到不超过width×height（保持宽高比）
	private Bitmap decodeBitmap(Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first decode only fills outWidth and outHeight, so the stream is opened twice. Each
		// stream is closed in its finally block, even when decoding throws.
		InputStream in = openStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		// The sample size doubles while both halved sides still reach the target. Example: a
		// 4000×3000 image with an 800×600 target goes 1→2→4 and stops at 8, because 4000/8=500 is
		// less than 800.
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		in = openStream(uri);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		// If the bounds could not be read, outWidth is -1 and the loop never runs. The full decode
		// then returns null, which makes onActivityResult skip the listener.
		if (bitmap == null) {
			return null;
		}
		// This continues the example: the 1000×750 bitmap decoded at sample size 4 gives scale
		// min(0.8, 0.8)=0.8, so the result is 800×600. Taking the smaller ratio keeps the aspect
		// ratio and keeps both sides within the box.
		float scale = Math.min((float) width / bitmap.getWidth(),
				(float) height / bitmap.getHeight());
		// Images that already fit are returned as decoded, because they are never enlarged.
		if (scale >= 1) {
			return bitmap;
		}
		// Math.max keeps each side at least one pixel when a very thin image rounds to zero.
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
