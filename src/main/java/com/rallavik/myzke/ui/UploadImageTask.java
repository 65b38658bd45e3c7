/*
 * Lets the user take or pick a photo, crops it with ImageCroper, uploads it as a multipart "file"
 * field and reports the outcome to the web page. startTask registers this object for the
 * fragment's activity results and shows a bottom dialog. onClick starts the capture or pick, and
 * the results that come back are forwarded to the cropper, which calls onImageCroped. The upload
 * runs asynchronously. Both HTTP callbacks hide the progress bar, and the success callback calls
 * the page's setUploadImage with retId.
 */
package com.rallavik.myzke.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.cc.android.picker.ImageCroper;
import com.cc.android.util.FileUtils;
import com.cc.android.util.HttpUtils;
import com.rallavik.myzke.HttpProxy;
import com.rallavik.myzke.R;

import java.io.File;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class UploadImageTask implements OnActivityResultListener,
		View.OnClickListener, ImageCroper.OnImageCropedListener, HttpUtils.OnHttpRequestErrorListener,
		HttpUtils.OnHttpRequestSuccessListener {
	private WebView webView;
	private BaseFragment fragment;
	private ImageCroper bitmapCroper;
	private Dialog dialog;
	private String uploadUrl;
	/**
	 * retId is passed back unchanged as the first argument of setUploadImage.
	 */
	private String retId;

	public UploadImageTask(BaseFragment fragment, WebView webView,
			String uploadUrl, String retId) {
		this.fragment = fragment;
		this.webView = webView;
		this.uploadUrl = uploadUrl;
		this.retId = retId;
		this.bitmapCroper = new ImageCroper(fragment);
		this.bitmapCroper.setOnImageClipedListener(this);
	}

	public void startTask() {
		// This registration must happen before the capture or pick starts, or the result never
		// reaches the cropper.
		fragment.setOnActivityResultListener(this);
		if (dialog == null) {
			dialog = new Dialog(fragment.getActivity(),
					android.R.style.Theme_Panel);
			dialog.setContentView(R.layout.ccb_dlg_crop_image);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams parames = window.getAttributes();
			parames.gravity = Gravity.BOTTOM;
			parames.height = WindowManager.LayoutParams.WRAP_CONTENT;
			parames.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(parames);
			window.setWindowAnimations(R.style.bottom_menu_dialog);
			dialog.findViewById(R.id.cropimage_btn_capture)
					.setOnClickListener(this);
			dialog.findViewById(R.id.cropimage_btn_pick).setOnClickListener(
					this);
			dialog.findViewById(R.id.cropimage_btn_cancel).setOnClickListener(
					this);
		}
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		bitmapCroper.onActivityResult(requestCode, responseCode, data);
	}

	@Override
	public void onClick(View v) {
		// The dialog closes on every button. Cancel has no case, so it only dismisses.
		dialog.dismiss();
		switch (v.getId()) {
		case R.id.cropimage_btn_capture:
			File imageFile = FileUtils.createImageFile();
			// When no file could be created, the message depends on whether the SD card is
			// available, and no capture starts.
			if (imageFile == null) {
				if (FileUtils.isSDCardAvailable()) {
					fragment.showMessage("抱歉，创建文件失败");
				} else {
					fragment.showMessage("抱歉，您的SD卡不可用");
				}
				break;
			}
			// The pick path below passes the same 1000 by 1000 arguments.
			bitmapCroper.captureImageAndCrop(imageFile, 1000, 1000);
			break;
		case R.id.cropimage_btn_pick:
			bitmapCroper.pickImageAndCrop(1000, 1000);
			break;
		}
	}

	@Override
	public void onImageCroped(Bitmap bitmap, File imgFile) {
		// Nothing happens when there is neither a bitmap nor an existing file.
		if (bitmap != null || (imgFile != null && imgFile.exists())) {
			String url = uploadUrl;
			// The extra parameters are joined with "?" or "&". For example, "/upload" becomes
			// "/upload?" plus the parameters, and "/upload?a=1" becomes "/upload?a=1&" plus the
			// parameters.
			if (!url.contains("?")) {
				url += "?" + HttpProxy.getOtherParams();
			} else {
				url += "&" + HttpProxy.getOtherParams();
			}
			// The bitmap is sent when present, and the file only when it is absent.
			Object object = bitmap != null ? bitmap : imgFile;
			try {
				HttpEntity entity = HttpUtils.createMultipartEntity("file",
						object);
				HttpUtils.RequestParams params = new HttpUtils.RequestParams(url, null, entity);
				View progBar = fragment.findViewById(R.id.progBar);
				if (progBar != null) {
					progBar.setVisibility(View.VISIBLE);
				}
				HttpUtils.excuteRequestAsyn(params, this, this);
			} catch (Exception ex) {
				ex.printStackTrace();
				fragment.showMessage("上传图片失败");
			}
		}
	}

	@Override
	public void onHttpGetSuccess(HttpUtils.RequestParams params, String s) {
		View progBar = fragment.findViewById(R.id.progBar);
		if (progBar != null) {
			progBar.setVisibility(View.GONE);
		}
		try {
			JSONObject json = new JSONObject(s);
			// getInt and getString throw when status, pictureTicket or src is missing, which leads
			// to the failure message. The message field is optional and becomes empty when
			// missing.
			int status = json.getInt("status");
			String message = json.optString("message");
			String pictureTicket = json.getString("pictureTicket");
			String src = json.getString("src");
			// The string values are escaped and single-quoted, while status goes in unquoted as a
			// number.
			String format = "javascript:setUploadImage('%s', %d, '%s', '%s', '%s')";
			String js = String.format(format, escapeJs(retId), status, escapeJs(message),
					escapeJs(pictureTicket), escapeJs(src));
			webView.loadUrl(js);
			fragment.showMessage("上传图片成功");
		} catch (Exception ex) {
			ex.printStackTrace();
			fragment.showMessage("上传图片失败");
		}
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value) {
		// When null is returned here, String.format writes the text null inside the quotes.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first, so the backslashes added for quotes and line breaks are
		// not doubled again. For example, it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	@Override
	public void onHttpRequestError(HttpUtils.RequestParams params, Exception ex) {
		// A failed request only hides the progress bar and shows a toast. The page is not called.
		View progBar = fragment.findViewById(R.id.progBar);
		if (progBar != null) {
			progBar.setVisibility(View.GONE);
		}
		fragment.showMessage("上传图片失败");
	}
}
