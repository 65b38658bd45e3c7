/*
 * Decides what a link tapped in the app's WebViews does. loadNewUrl first runs side effects for
 * some URLs, then picks one action by scheme or target marker: myzke links are decoded as Base64
 * JSON commands, tel links open the dialer, page and window targets open a new WebActivity, goback
 * and close targets step back or finish, and pay links start a payment command. true means the app
 * took the link; false lets the WebView load it.
 */
package com.rallavik.myzke.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.rallavik.myzke.HttpProxy;
import com.rallavik.myzke.MainActivity;
import com.rallavik.myzke.R;
import com.rallavik.myzke.base.App;
import com.rallavik.myzke.im.StartCommunicationTask;
import com.rallavik.myzke.js.ScanQRCodeTask;

import org.json.JSONObject;

public class UrlHandler {
	public static boolean loadNewUrl(String url, WebView view, WebFragment fragment) {
		// These side effects do not end the method: the same URL still goes through the dispatch
		// below, so one ending in m=circle&target=page both refreshes MainActivity and opens a new
		// page.
		if (url.endsWith("m=circle&target=page") || url.endsWith("m=user&target=this") || url.endsWith("a=logout&target=this")) {
			if (fragment.getActivity() instanceof MainActivity) {
				((MainActivity) fragment.getActivity()).refresh();
			}
			// A logout URL ends in target=this, matches no branch below and returns false, so
			// after the statics are cleared the WebView still loads it.
			if(url.endsWith("a=logout&target=this")){
				App.token = "";
				App.isDenglu = false;
				fragment.findViewById(R.id.page_head_username).setVisibility(View.GONE);
				// Outside MainActivity, MainActivity is started with KEY_ACTION set to 5 instead
				// of clearing cookies here.
				if (fragment.getActivity() instanceof MainActivity) {
					((MainActivity) fragment.getActivity()).clearCookie();
				} else {
					Intent intent = new Intent(fragment.getActivity(), MainActivity.class);
					intent.putExtra(MainActivity.KEY_ACTION, 5);
					fragment.startActivity(intent);
				}
			}
		}
		// myzke links return whatever the command handler gives, skipping the final true.
		if (url.startsWith("myzke://")) {
			return loadCustomDefineUrl(url, view, fragment);
		} else if(url.startsWith("tel:")){
			// ACTION_DIAL only fills in the number; the user still places the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));    
			fragment.startActivity(intent);
		}else if (url.contains("target=page")) {
			// Only the marker is removed: x.php?m=a&target=page becomes x.php?m=a& before it opens
			// in a new WebActivity.
			url = url.replace("target=page", "");
			WebActivity.startWebActivity(fragment.getActivity(), url);
		} else if (url.contains("target=window")) {
			url = url.replace("target=window", "");
			WebActivity.startWebActivity(fragment.getActivity(), url);
		} else if (url.contains("target=goback")) {
			// Steps back in this WebView's history without finishing the activity.
			view.goBack();
		} else if (url.contains("target=closepage")) {
			// In MainActivity the close targets are taken and nothing happens; elsewhere the
			// page's activity finishes.
			if (fragment.getActivity() instanceof MainActivity) {
			} else {
				fragment.getActivity().finish();
			}
		} else if (url.contains("target=closewindow")) {
			if (fragment.getActivity() instanceof MainActivity) {
			} else {
				fragment.getActivity().finish();
			}
		} else if (url.startsWith("http://pay") && url.contains("m=2")) {
			AlipayCommand command = new AlipayCommand(fragment, url);
			command.excute();
		} else if (url.startsWith("http://pay") && url.contains("m=4")) {
			WXpayCommand wxpay = new WXpayCommand(fragment, url);
			wxpay.excute();
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Runs one command from a myzke link whose rest is Base64 of a JSON object with op and an
	 * optional param. Known ops return true; an unknown op, a decoding or JSON error, or a missing
	 * param field returns false.
	 */
	private static boolean loadCustomDefineUrl(String url, WebView view, WebFragment fragment) {
		url = url.replace("myzke://", "");
		try {
			byte[] by = Base64.decode(url, Base64.DEFAULT);
			JSONObject json = new JSONObject(new String(by));
			String op = json.getString("op");
			// optJSONObject gives null when param is absent, so ops that read it then throw, and
			// the catch turns that into false.
			JSONObject param = json.optJSONObject("param");
			if ("runMap".equals(op)) {
				String location = param.getString("location");
				String title = param.getString("title");
				String[] temp = location.split(",");
				return true;
			} else if ("runUploadImage".equals(op)) {
				new UploadImageTask(fragment, view, param.getString("url"), param.getString("retid")).startTask();
				return true;
			} else if ("runShare".equals(op)) {
				return true;
			} else if("runLat".equals(op)){
				String retUrl = param.getString("returl");
				// Adds the app's parameters with ? or & as needed: page.php gets ?, page.php?a=1
				// gets &.
				retUrl += retUrl.contains("?") ? "&" : "?";
				retUrl +=  HttpProxy.getOtherParams();
				// Stops the current load before loading the new URL in the same WebView.
				view.stopLoading();
				view.loadUrl(retUrl);
				return true;
			}
			else if("runCode".equals(op)){
				ScanQRCodeTask task = new ScanQRCodeTask(fragment);
				task.excute();
				return true;
			}else if ("runCommunication".equals(op)){
				StartCommunicationTask task = new StartCommunicationTask(view.getContext());
				task.parseParam(param);
				task.execute();
				return true;
			}else if ("runShareContent".equals(op)){
				String content = param.getString("content");
				ClipboardManager cmb = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(content);
				Toast.makeText(fragment.getActivity().getApplicationContext(), "已复制分享内容", Toast.LENGTH_SHORT).show();
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

}
