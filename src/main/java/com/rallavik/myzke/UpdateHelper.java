/*
 * Checks a server for a newer app version and prompts the user to upgrade. checkNewVersion starts
 * the request, and onHttpGetSuccess parses the reply into fields. proccessInfo compares those
 * fields with the installed version code and shows an optional or forced upgrade dialog. onClick
 * then opens the download url or sends the app-exit broadcast.
 */
package com.rallavik.myzke;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.cc.android.util.ApkUtils;
import com.cc.android.util.HttpUtils;

import org.json.JSONObject;

public class UpdateHelper implements HttpUtils.OnHttpRequestSuccessListener,DialogInterface.OnClickListener{
	private Context context;
	private int mNewVersion;
	private int mMinVersion;
	private String mApkUrl;
	private String mNewVersionDesc;
	/**
	 * When true, the "no new version" and "already latest" toasts are suppressed, so checks can
	 * run silently.
	 */
	private boolean mRunInBackground;
	
	public UpdateHelper(Context context,boolean runInBackground){
		this.context = context;
		mRunInBackground = runInBackground;
	}
	
	public void checkNewVersion(){
		HttpProxy.excuteGetAsyn("http://client.app-host.example/app_api/update_android_new.php",this, null);
	}

	
	@Override
	public void onHttpGetSuccess(HttpUtils.RequestParams reqParams,String content){
		JSONObject jo = null;		
		try {
			jo = new JSONObject(content);
		} catch (Exception ex) {
			// A reply that cannot be parsed is treated as having no new version.
			if(!mRunInBackground){
				Toast.makeText(context, "未发现新版本!", Toast.LENGTH_SHORT).show();
			}
			return;
		} 
		// Missing keys give 0 or an empty string, so a reply without verison_new never exceeds the
		// installed version.
		mNewVersion = jo.optInt("verison_new");
		mMinVersion = jo.optInt("verison_min");
		mApkUrl = jo.optString("url");
		mNewVersionDesc = jo.optString("desc");	
		proccessInfo();		
	}
	
	private void proccessInfo(){
		int currentV = ApkUtils.getVersionNum(context);	
		if(mNewVersion > currentV){
			AlertDialog.Builder builder = new AlertDialog.Builder(context)
										.setTitle("软件升级")
										 .setPositiveButton("立即升级", this)										
										 .setCancelable(false);
			// The upgrade is forced when the installed version is below verison_min. With new 8
			// and min 6, installed 5 gets an exit button and a fixed message, while installed 6
			// gets a "later" button and the desc text. Neither dialog can be dismissed by
			// cancelling.
			if(currentV >= mMinVersion ){
				builder.setNegativeButton("稍后升级", this);
				builder.setMessage(mNewVersionDesc);
			}else{
				builder.setNegativeButton("退出软件", this);
				builder.setMessage("当前软件版本太低，需升级后才能继续使用！");
			}
			builder.create().show();
		}else if(!mRunInBackground){
			Toast.makeText(context, "当前已是最新版本!", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE){			
			Intent intent=new Intent();
			intent.setAction("android.intent.action.VIEW");  
			Uri content_url=Uri.parse(mApkUrl);
			intent.setData(content_url);
			context.startActivity(intent);	
			context.sendBroadcast(new Intent("com.rallavik.myzke.ACTION_EXIT_APP")); //退出
		}else{
			// The negative button exits only in the forced case, when the installed version is
			// below the minimum.
			int currentV = ApkUtils.getVersionNum(HttpProxy.getContext());
			if(currentV < mMinVersion ){
				context.sendBroadcast(new Intent("com.rallavik.myzke.ACTION_EXIT_APP")); //退出
			}
		}
	}
	
}
