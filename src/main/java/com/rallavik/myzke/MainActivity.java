/*
 * Hosts the app's main screen, where a bottom radio group switches among up to seven cached
 * fragments: two native ones, and web pages that replaceStage builds on demand. Login state flows
 * through syncCookie or syncStoredCookie. They push a cookie into the WebView cookie store, save
 * it in shared preferences, set App.isDenglu and start the chat connection through connectRongyun
 * and MyAsyncTask; clearCookie undoes this. processIntent routes intents from launch or
 * onNewIntent to a tab or to a delayed web page. onCreate must fill mPages before anything calls
 * replaceStage, since every path indexes that array.
 */
package com.rallavik.myzke;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cc.android.util.ApkUtils;
import com.cc.android.util.DES3;
import com.cc.android.util.HttpUtils;
import com.cc.android.util.SharedPrefUtils;
import com.cc.android.util.Utils;
import com.rallavik.myzke.ads.AdsDialog;
import com.rallavik.myzke.base.App;
import com.rallavik.myzke.bean.Config;
import com.rallavik.myzke.bean.DengluBean;
import com.rallavik.myzke.bean.TokenBean;
import com.rallavik.myzke.fragment.IndexFragment;
import com.rallavik.myzke.fragment.MyFragment;
import com.rallavik.myzke.im.Friend;
import com.rallavik.myzke.im.MyReceiveMessageListener;
import com.rallavik.myzke.im.MyReceivePushMessageListener;
import com.rallavik.myzke.js.JSWebFragment;
import com.rallavik.myzke.js.ScanQRCodeTask;
import com.rallavik.myzke.ui.BaseActivity;
import com.rallavik.myzke.ui.WebActivity;
import com.rallavik.myzke.ui.WebFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.utils.Log;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	
	
	/**
	 * Static so that setRedShow can run without an instance. It points at the badge view of the
	 * most recently created activity.
	 */
	public static ImageView ivRed;
	public RadioGroup group;
	/**
	 * Seven slots indexed by stage number. onCreate fills slots 0 and 1, and replaceStage builds
	 * the others lazily. Because the array is static, all instances share it and each onCreate
	 * resets it.
	 */
	private static Fragment[] mPages;
	/**
	 * When the KEY_ACTION extra has this value, processIntent opens the KEY_DATA url as a web page
	 * instead of switching tabs.
	 */
	public static final int EXTRA_NEW_WEBVIEW = -1;	
	
	public static final String KEY_ACTION = "action";	
	public static final String KEY_DATA = "extra_data";
	private MyFragment myFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ccb_acty_main);
		// Fetches the sharing configuration asynchronously; nothing below waits for it.
		setFenxiang();
		mPages = new Fragment[7];
		group = (RadioGroup)findViewById(R.id.home_bottom_group);
		ivRed = (ImageView) findViewById(R.id.iv_red);
		group.setOnCheckedChangeListener(this);	
		IntentFilter filter = new IntentFilter(Constants.ACTION_APP_LOADED);
		filter.addAction(Constants.ACTION_GET_LOACTION);
		registerReceiver(mBroadcastReceiver,filter);
		// Slot 1 holds MyFragment, which the fifth tab shows when logged out. Slot 0 holds the
		// home fragment, which the login helpers cast to IndexFragment.
		myFragment = new MyFragment(this);
		mPages[1] = myFragment;
		mPages[0] = new IndexFragment(this,0);
		// The ad dialog appears on every launch except the first.
		if (!ApkUtils.isFirstRun(this))
		{
			AdsDialog ads = new AdsDialog(MainActivity.this);
			ads.show();		
		}			
		new LoadingDialog(this).show();
		processIntent();
		// Restores the login flag from preferences, using the in-memory value as the default. When
		// the flag is set, the saved url, cookie, uid and site id are replayed. A missing uid is
		// parsed from "0", which makes syncStoredCookie do nothing, and a missing site id falls
		// back to "75".
		App.isDenglu=SharedPrefUtils.getBoolean(this, "isDenglu", App.isDenglu);
		if(App.isDenglu){
			syncStoredCookie(SharedPrefUtils.getString(this, "url", ""), SharedPrefUtils.getString(this,"cookie",""),Integer.parseInt(SharedPrefUtils.getString(this, "uid", "0")),SharedPrefUtils.getString(this, "siteId", "75"));
		}
	}
	
	/**
	 * Shows the red badge when the chat client reports any unread message and hides it otherwise.
	 * It does nothing when the client or the view is absent.
	 */
	public static void setRedShow(){
		if(RongIMClient.getInstance()!=null){
			if (ivRed!=null) {
				if(RongIMClient.getInstance().getTotalUnreadCount()>0){
					ivRed.setVisibility(View.VISIBLE);//红点显示
				}else{
					ivRed.setVisibility(View.GONE);//消失
				}
			}
		}
	}
	
	public void setFenxiang(){
		RequestParams p = new RequestParams("http://client.app-host.example/app_api/app_config.php");
		x.http().get(p,new CommonCallback<String>() {					
			@Override
			public void onSuccess(String result) {
				try {
					// The reply is URL-decoded, then DES3-decoded, then parsed as Config. The
					// three isopen flags are copied into Constants, and each platform whose flag
					// is 1 is registered with its app id and key. Any exception, including a null
					// section, is only logged, and flags already set stay in place.
					String s = URLDecoder.decode(result, "utf-8");
					String json = DES3.decode(s);				
					Config config = JSON.parseObject(json, Config.class);
					Constants.weixin = config.getWeixin().getIsopen();
					Constants.sina = config.getSinaweibo().getIsopen();
					Constants.qq = config.getQqzone().getIsopen();
				    if(config.getWeixin().getIsopen()==1){
						PlatformConfig.setWeixin(config.getWeixin().getAppid(), config.getWeixin().getKey());	 
				    }
				    if(config.getSinaweibo().getIsopen()==1){
						PlatformConfig.setSinaWeibo(config.getSinaweibo().getAppid(), config.getSinaweibo().getKey()); 
				    }
				    if(config.getQqzone().getIsopen()==1){
						PlatformConfig.setQQZone(config.getQqzone().getAppid(), config.getQqzone().getKey());
				    } 
				  } catch (Exception e) {
					e.printStackTrace();
					  
				}					
			}				
			@Override
			public void onFinished() {					
			}									
			@Override
			public void onError(Throwable throwable, boolean b) {					
			}
			@Override
			public void onCancelled(CancelledException e) {					
			}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes the getIntent call in processIntent see the new extras rather than the
		// launch intent.
		setIntent(intent);
		processIntent();
	}
	
	private void processIntent(){
		Intent intent = getIntent();	
		if (intent != null) {
			int where = intent.getIntExtra(KEY_ACTION, 0);
			// Values 1 to 5 select the buttons menu_main_1 to menu_main_5 through a resource
			// lookup. An already checked button fires no change event when checked again, so
			// onCheckedChanged is called directly to show its page once more.
			if (where > 0 && where < 6) {
				int menuId = getResources().getIdentifier("menu_main_"+where, "id", getPackageName());
				RadioButton button = (RadioButton) findViewById(menuId);
				if(button.isChecked()){
					onCheckedChanged(null, menuId);
				}else {
					button.setChecked(true);
				}
			}else if (where == EXTRA_NEW_WEBVIEW) {
				String url = getIntent().getStringExtra(KEY_DATA);
				if (!Utils.isEmpty(url)) {
					// Appends the shared query parameters with the right separator. For example,
					// "a/b" becomes "a/b?" plus the params, and "a/b?x=1" becomes "a/b?x=1&" plus
					// the params. The page opens 200 ms later through OpenWebUrlTask.
					url += url.contains("?") ? "&" : "?";
					url += HttpProxy.getOtherParams();
					new Handler().postDelayed(new OpenWebUrlTask(url), 200);
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps tabs to stage slots: tab 1 to slot 0, tab 2 to 2, tab 3 to 5, tab 4 to 6, and
			// tab 5 to slot 4 when logged in or slot 1 otherwise. No tab selects slot 3.
			switch (checkedId) {
			case R.id.menu_main_1:
				replaceStage(0);
				break;
			case R.id.menu_main_2:
				replaceStage(2);
				break;
			case R.id.menu_main_3:
				replaceStage(5);
				break;
			case R.id.menu_main_4:
				replaceStage(6);
				break;
			case R.id.menu_main_5:
				if (App.isDenglu) {
					replaceStage(4);
					break;
				} else {
					replaceStage(1);					
					break;
				}
		}
	}
	
	/**
	 * Applies a fresh login. With a non-empty url and cookie and a non-zero uid, it replaces all
	 * WebView cookies with this one, starts the chat connection, shows and reloads stage 4, and
	 * saves the four values. Whatever the input, it then calls downLoad on the home fragment and
	 * runs the profile lookup, so a uid of 0 still triggers a request.
	 */
	public void syncCookie(String url,String cookie,int uid,String siteid) {
		
	    if (url.equals("") || cookie.equals("") || uid == 0) {
		}else {
				try {
					CookieSyncManager.createInstance(this);
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
					cookieManager.removeSessionCookie();// 移除
					// Every earlier cookie is removed before the new one is set, so only this
					// login's cookie remains.
					cookieManager.removeAllCookie();
					cookieManager.setCookie(url, cookie);
					CookieSyncManager.getInstance().sync();
					cookieManager.getCookie(url);					
					// Errors in the cookie or connect steps are swallowed, and the state changes
					// below still run.
					connectRongyun(uid);
				}  catch (Exception e) {
				}
				replaceStage(4);
				if (mPages[4] != null) {
					((WebFragment) mPages[4]).refresh();
				}
				Constants.Site_id=siteid;
				App.isDenglu = true;
				SharedPrefUtils.saveBoolean(this, "isDenglu", App.isDenglu);
				SharedPrefUtils.saveString(this, "cookie", cookie);
				SharedPrefUtils.saveString(this, "url", url);
				SharedPrefUtils.saveString(this, "siteId", siteid);
				SharedPrefUtils.saveString(this, "uid", uid+"");	
				hideKeyboard();
				((IndexFragment)mPages[0]).setUserInfo();
		}
		((IndexFragment)mPages[0]).downLoad();
		new MyAsyncTask().execute(uid+"");
	}
	
	/**
	 * Replays a login saved in preferences at startup. It mirrors syncCookie, but it skips the
	 * home-fragment calls and runs the profile lookup only when the inputs are valid.
	 */
	public void syncStoredCookie(String url,String cookie,int uid,String siteid) {
		
	    if (url.equals("") || cookie.equals("") || uid == 0) {
		}else {
				try {
					CookieSyncManager.createInstance(this);
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
					cookieManager.removeSessionCookie();// 移除
					cookieManager.removeAllCookie();
					cookieManager.setCookie(url, cookie);
					CookieSyncManager.getInstance().sync();
					cookieManager.getCookie(url);					
					connectRongyun(uid);
				}  catch (Exception e) {
				}
				replaceStage(4);
				if (mPages[4] != null) {
					((WebFragment) mPages[4]).refresh();
				}
				Constants.Site_id=siteid;
				App.isDenglu = true;
				SharedPrefUtils.saveBoolean(this, "isDenglu", App.isDenglu);
				SharedPrefUtils.saveString(this, "cookie", cookie);
				SharedPrefUtils.saveString(this, "url", url);
				SharedPrefUtils.saveString(this, "siteId", siteid);
				SharedPrefUtils.saveString(this, "uid", uid+"");	
				hideKeyboard();					
				new MyAsyncTask().execute(uid+"");
		}
	}
	
	
	/**
	 * Logs out by wiping WebView cookies and showing MyFragment in slot 1. It clears the saved
	 * flag and uid, resets the site id to "75" in memory and in preferences, logs out of chat and
	 * refreshes the home fragment. The saved cookie and url stay in preferences, but the false
	 * flag keeps onCreate from replaying them.
	 */
	public void clearCookie(){
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager=CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();// 移除
		cookieManager.removeAllCookie();
		replaceStage(1);
		App.isDenglu = false;
		SharedPrefUtils.saveBoolean(this, "isDenglu", App.isDenglu);
		SharedPrefUtils.saveString(this, "uid", "");
		Constants.Site_id="75";
		SharedPrefUtils.saveString(this, "siteId", "75");
		if (RongIM.getInstance() != null)
			RongIM.getInstance().logout();
		((IndexFragment)mPages[0]).setUserInfo();
		((IndexFragment)mPages[0]).downLoad();
	}
	

	/**
	 * 获取用户信息并请求融云 Token，然后连接融云服务器。
	 */
	private void connectRongyun(int uid){
		// Chains two requests: it first fetches the profile by uid, then posts its avatar and name
		// to get a chat token. A null or empty avatar is replaced by a default image. On a
		// non-empty token it saves the token to App.token, installs message listeners bound to
		// this activity and connects. Once connected, it sets the image and camera input
		// extensions for private, discussion, customer-service and group chats. Failures of either
		// request are ignored; only a failed chat connection shows a toast.
		RequestParams params = new RequestParams("http://apptoken.app-host.example/users/get?uid="+uid);
		x.http().get(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				DengluBean dengluBean = JSON.parseObject(result,DengluBean.class);
				RequestParams params = new RequestParams("http://apptoken.app-host.example/token/get");
				if (dengluBean.getValue().getAvatar()==null||dengluBean.getValue().getAvatar().equals("")) {
					dengluBean.getValue().setAvatar("http://img01.app-host.example/pic/0.jpg");
				}
				params.addParameter("avatar",dengluBean.getValue().getAvatar());
				params.addParameter("name",dengluBean.getValue().getUsername());
				params.addParameter("uid",uid+"");
				x.http().post(params, new CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {
						Log.i("TAG", result);
						TokenBean tokenBean = JSON.parseObject(result,TokenBean.class);
						if (tokenBean!=null&&!Utils.isEmpty(tokenBean.getToken())) {
							App.token = tokenBean.getToken();
							MyReceiveMessageListener listener = new MyReceiveMessageListener();
							MyReceivePushMessageListener messageListener = new MyReceivePushMessageListener();
							listener.setActivity(MainActivity.this);
							RongIM.setOnReceiveMessageListener(listener);
							RongIM.setOnReceivePushMessageListener(messageListener);
					        //连接融云服务器。
					        RongIM.connect(App.token, new RongIMClient.ConnectCallback(){

								@Override
								public void onSuccess(String userId) {
									InputProvider.ExtendProvider[] provider = new InputProvider.ExtendProvider[]{
		                    new ImageInputProvider(RongContext.getInstance()),//图片
		                    new CameraInputProvider(RongContext.getInstance()),//相机
									};
									RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
									RongIM.resetInputExtensionProvider(Conversation.ConversationType.DISCUSSION, provider);
									RongIM.resetInputExtensionProvider(Conversation.ConversationType.CUSTOMER_SERVICE, provider);
									RongIM.resetInputExtensionProvider(Conversation.ConversationType.GROUP, provider);
								}

								@Override
								public void onError(io.rong.imlib.RongIMClient.ErrorCode errorCode) {
									Toast.makeText(MainActivity.this, "聊天服务器连接失败",Toast.LENGTH_LONG).show();
								}

								@Override
								public void onTokenIncorrect() {
								}
							});
						}

					}

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
					}

					@Override
					public void onFinished() {
					}
				});
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onFinished() {
			}
		});


	}
	
	/**
	 * Hides the soft keyboard only when the input method is active and a focused view with a
	 * window token exists, because hideSoftInputFromWindow needs that token.
	 */
	private void hideKeyboard() {
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    if(imm.isActive()&&getCurrentFocus()!=null){                               
	        if (getCurrentFocus().getWindowToken()!=null) {
	             imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
	        }
	     
	    }
	}
	
	/**
	 * Shows one stage and hides the others; page must be 0 to 6. An empty slot gets a
	 * JSWebFragment whose url comes from getMainBaseUrl(page + 1), except slot 5, which uses 8.
	 * For example, slot 2 uses 3 and slot 6 uses 7. Slot 4 is flagged for refresh. An existing
	 * page that is already visible returns at once.
	 */
	public void replaceStage(int page){
		if(mPages[page]==null){
			String url;
			if(page==5){
				url = HttpProxy.getMainBaseUrl(8);
			}else{
				url = HttpProxy.getMainBaseUrl(page+1);
			}			
	        mPages[page]=WebFragment.createFragment(JSWebFragment.class,url);
	        if (page==4) {
				((WebFragment)mPages[4]).setIsRefresh(true);
			}	        
		}else{
			if(mPages[page].isVisible()){
				return;
			}			
		}
		FragmentTransaction ft = fm.beginTransaction();
		try {
			// Pops the fragment back stack until it is empty, so Back from any stage reaches the
			// exit prompt in onKeyUp. Exceptions while popping are ignored.
			while(fm.popBackStackImmediate()){  
	        }
		} catch (Exception e) {		
		}		
		for (int i = 0; i < mPages.length; i++) {
			if(i==page){
				// The target is shown if already attached and added to home_stage otherwise. Other
				// attached fragments are hidden rather than removed, so they keep their state.
				if (mPages[i]!= null && mPages[i].isAdded()) {
					ft.show(mPages[i]);
				}else {
					ft.add(R.id.home_stage,mPages[i]);
				}
			}else{
				if (mPages[i]!= null && mPages[i].isAdded()) {
					ft.hide(mPages[i]);
				}
			}
		}		
		ft.commit();	
	}
	
	public void setUserNameVisibility(boolean b){}
	
	
	
	
	/**
	 * Back acts only on a tracked key-up that was not cancelled. With an empty fragment back stack
	 * it asks to exit and consumes the event; otherwise the default handling runs.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if(event.isTracking() && !event.isCanceled()) {
					if (fm.getBackStackEntryCount() == 0) {
						exitApplication();
						result = true;
					}else{
						result = super.onKeyUp(keyCode, event);
					}
				} else {
					result = super.onKeyUp(keyCode, event);
				}
				break;
			default:
				result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
	
	private void exitApplication() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {				
				case DialogInterface.BUTTON_POSITIVE:
				
					// Leaving is done by broadcasting ACTION_EXIT_APP; the other buttons only
					// close the dialog.
					Intent intent = new Intent("com.rallavik.myzke.ACTION_EXIT_APP");
					sendBroadcast(intent);
					break;
				case DialogInterface.BUTTON_NEGATIVE:								
					break;
				case DialogInterface.BUTTON_NEUTRAL:								
					break;
				}
				
			}
		};		
		String msg = getString(R.string.exit_app_confirm);
		// The confirm string is a format pattern filled with the app name.
		msg = String.format(msg, getString(R.string.app_name));
		AlertDialog dlg = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setPositiveButton(R.string.ok , listener)
				.setNegativeButton(R.string.cancel, listener)
				.setTitle(R.string.app_name)
				.setMessage(msg)
				.create();
		
		dlg.show();
	}
	
	/**
	 * Registered in onCreate for ACTION_APP_LOADED and ACTION_GET_LOACTION; either one returns to
	 * the home stage.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent intent) {	
			replaceStage(0);
		} 		
	};
	
	@Override
	protected void onDestroy() {
		// Disconnects chat and unregisters the receiver, then ends the whole process.
		if(RongIMClient.getInstance()!= null)
	         RongIMClient.getInstance().disconnect();
		unregisterReceiver(mBroadcastReceiver);
		android.os.Process.killProcess(android.os.Process.myPid());
		
		super.onDestroy();		
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}	

	/**
	 * Fetches the profile for the uid in params[0] off the main thread and puts its name and
	 * avatar into the chat user cache, so conversations can show them. A name of "null", which
	 * optString returns for a JSON null, skips the update. An empty avatar gets the default image,
	 * and malformed JSON is only logged.
	 */
	private class MyAsyncTask extends AsyncTask<String, Void, Void>{
		@Override
		protected Void doInBackground(String... params) {
		
			String serverURL ="http://apptoken.app-host.example/users/get?uid="+params[0];
			
			String result = HttpUtils.getJsonContent(serverURL);
			try {
				JSONObject js = new JSONObject(result).getJSONObject("value");
				String  name = js.optString("username");
				String image = js.optString("avatar");
				
				if (!name.equals("null")) {							
					if (image.equals("")) image="http://img01.app-host.example/pic/0.jpg";
					Log.i("TAG",params[0]+","+result);
					Friend friend = new Friend(params[0], name, image) ;
					RongIM.getInstance().refreshUserInfoCache(new UserInfo(friend.getUserId(), friend.getUserName(),Uri.parse(friend.getPortraitUri())));
				}
			} catch (JSONException e) {
                e.printStackTrace();
            }
			return null;
		}
		
	}
	
	/**
	 * processIntent posts this with a delay to open the url in WebActivity.
	 */
	private class OpenWebUrlTask implements Runnable
	{
		private String mUrl;
		
		public OpenWebUrlTask(String url)
		{
			mUrl = url;
		}
		
		@Override
		public void run() 
		{
			WebActivity.startWebActivity(MainActivity.this, mUrl);
		}
		
	
	}	
	
	/**
	 * Handles a QR scan result: content starting with http: or https: opens in WebActivity, and
	 * anything else is shown as text in a dialog.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		if(resultCode==RESULT_OK){
			if(requestCode==ScanQRCodeTask.REQUEST_SCAN){
				String content = data.getStringExtra("content");
				if(content.startsWith("http:")||content.startsWith("https:"))
				{					
					WebActivity.startWebActivity(MainActivity.this, content);
				}else{
					new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("扫描结果").setMessage(content).setPositiveButton("确定", new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
			}
		}
	}
	
	/**
	 * Reloads whichever of web stages 2, 5 and 6 exist. Stage 4 is reloaded by the login helpers
	 * instead.
	 */
	public void refresh() {
		if(mPages[2] != null){
			((WebFragment) mPages[2]).refresh();
		}
		if(mPages[5] != null){
			((WebFragment) mPages[5]).refresh();
		}
		if(mPages[6] != null){
			((WebFragment) mPages[6]).refresh();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume updates the unread badge and reloads those web stages.
		MobclickAgent.onResume(this);	
		 setRedShow();
		 refresh();
	}
	
	
	
}
