/*
 * Hosts one web page per activity: startWebActivity packs the url into an extra, onCreate adds a
 * JSWebFragment for it on first creation, and the activity also receives the scan results that
 * ScanQRCodeTask starts from it.
 */
package com.rallavik.myzke.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rallavik.myzke.R;
import com.rallavik.myzke.js.JSWebFragment;
import com.rallavik.myzke.js.ScanQRCodeTask;

/**
 * A page of its own: one JSWebFragment showing the url it was started with.
 */
public class WebActivity extends BaseActivity {

	private static final String EXTRA_URL = "url";

	public static void startWebActivity(Context context, String url) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra(EXTRA_URL, url);
		// Starting from a non-activity context, such as the application, needs a new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to contain act_stage, the fragment's container.
		setContentView(R.layout.ccb_acty_empty);
		// A re-created activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			String url = getIntent().getStringExtra(EXTRA_URL);
			fm.beginTransaction()
					.add(R.id.act_stage, WebFragment.createFragment(JSWebFragment.class, url))
					.commit();
		}
	}

	/**
	 * The scanner started by the page's scan button answers here: a link opens as a new page,
	 * anything else is shown as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is checked first, so a cancelled scan is ignored; on OK the data must carry a
		// content extra.
		if (resultCode == RESULT_OK && requestCode == ScanQRCodeTask.REQUEST_SCAN) {
			String content = data.getStringExtra("content");
			// Only http: and https: prefixes open a page; any other text, such as a plain code, is
			// shown in a dialog.
			if (content.startsWith("http:") || content.startsWith("https:")) {
				// Opens a further WebActivity on top of this one instead of navigating this page.
				startWebActivity(this, content);
			} else {
				new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("扫描结果")
						.setMessage(content).setPositiveButton("确定", null).show();
			}
		}
	}
}
