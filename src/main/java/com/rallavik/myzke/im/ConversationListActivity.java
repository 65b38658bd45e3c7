/*
 * Lists chat conversations through the RongIM conversation-list fragment and, when App.token is
 * empty, first obtains a token and connects. The connection is a chain of callbacks: user info is
 * fetched by uid, a token is requested with that user's avatar and name, the token is stored in
 * App.token, message listeners are registered, and RongIM.connect is called. User names and
 * avatars are supplied lazily: the provider returns null at once and a background task later
 * pushes the fetched info into the RongIM cache. Resuming the screen clears the notification that
 * MyReceiveMessageListener posts under the same id.
 */
package com.rallavik.myzke.im;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cc.android.util.HttpUtils;
import com.cc.android.util.SharedPrefUtils;
import com.cc.android.util.Utils;
import com.rallavik.myzke.MainActivity;
import com.rallavik.myzke.R;
import com.rallavik.myzke.base.App;
import com.rallavik.myzke.bean.DengluBean;
import com.rallavik.myzke.bean.TokenBean;
import com.rallavik.myzke.ui.BaseActivity;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 会话列表界面
 * <p/>
 */
public class ConversationListActivity extends BaseActivity {

	private ImageView ivBack;
	private NotificationManager mNotificationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	
		if(App.token.equals("")) {
			// The uid stored under "uid" is parsed as an integer; a missing value gives 0, which
			// connectRongyun treats as no logged-in user, and a non-numeric value throws
			// NumberFormatException.
			connectRongyun(Integer.parseInt(SharedPrefUtils.getString(this, "uid", "0")));
		}
		
		setContentView(R.layout.conversation_list);

		ConversationListFragment fragment = (ConversationListFragment) fm.findFragmentById(R.id.conversation_list);
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
				.appendPath("conversationlist").appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(),
						"false") // 设置私聊会话是否聚合显示
				.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")// 系统消息
				.build();

		fragment.setUri(uri);
		ivBack = (ImageView) findViewById(R.id.page_head_return_chatlist);

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

			@Override
			public UserInfo getUserInfo(String uid) {
				return getUserName(uid);
			}
		}, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 10086 matches notifyId in MyReceiveMessageListener, so opening this screen removes
		// the new-message notification.
		mNotificationManager.cancel(10086);
	};

	private UserInfo getUserName(String uid) {
		// Returns null at once; the name and avatar reach RongIM later, when the task calls
		// refreshUserInfoCache from its worker thread.
		new MyAsyncTask().execute(uid);
		return null;
	}

	private class MyAsyncTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			String serverURL = "http://api.example/users/get?uid="+params[0];
			// 服务器返回的json数据
			String result = HttpUtils.getJsonContent(serverURL);

			try {
				// Expects a top-level "value" object; a missing one throws JSONException, which is
				// only logged. A username equal to the text "null" skips the cache update, and an
				// empty avatar is replaced with a default image URL.
				JSONObject js = new JSONObject(result);
				JSONObject jsValue = js.getJSONObject("value");
				String userName = jsValue.optString("username");
				String portraitUri = jsValue.optString("avatar");
				if(!userName.equals("null")){
					if(portraitUri.equals("")){
						portraitUri = "http://img.example/pic/0.jpg";
					}
					Log.i("TAG", params[0]+","+result);
					Friend friendUserInfo = new Friend(params[0], userName, portraitUri);
					RongIM.getInstance().refreshUserInfoCache(new UserInfo(friendUserInfo.getUserId(), friendUserInfo.getUserName(), Uri.parse(friendUserInfo.getPortraitUri())));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}
	}

	@Override
	public void onBackPressed() {
		// When this activity is the only one in its task, MainActivity is started first so that
		// going back still leaves an app screen open.
		if (isTaskRoot()) {
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
		}
		super.onBackPressed();
	}

	/**
	 * 融云的链接
	 */
	private void connectRongyun(final int uid){
		// Uid 0 means no saved user: MainActivity is opened instead and no network request is
		// made.
		if(uid==0) {
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		RequestParams params = new RequestParams("http://api.example/users/get?uid="+uid);
		x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException arg0) {
				
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				Toast.makeText(ConversationListActivity.this, "聊天服务器连接失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(String result) {
				// The user lookup response is mapped to DengluBean; its avatar and username, plus
				// the uid, form the parameters of the token request.
				DengluBean bean = JSON.parseObject(result, DengluBean.class);
				//获取token
				RequestParams requestParams = new RequestParams("http://api.example/token/get");
				requestParams.addParameter("avatar", bean.getValue().getAvatar());
				requestParams.addParameter("name", bean.getValue().getUsername());
				requestParams.addParameter("uid",uid+"");
				x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
					
					@Override
					public void onSuccess(String result) {
						TokenBean tokenBean = JSON.parseObject(result, TokenBean.class);
						// Only a non-null bean with a non-empty token is used; otherwise the chain
						// stops without any toast.
						if(tokenBean!=null&&!Utils.isEmpty(tokenBean.getToken())) {
							App.token=tokenBean.getToken();
							
							//	connect融云
							MyReceiveMessageListener myReceiveMessageListener = new MyReceiveMessageListener();
							MyReceivePushMessageListener myReceivePushMessageListener = new MyReceivePushMessageListener();
							// The message listener needs this activity to build and post
							// notifications, so setActivity is called before the listener is
							// registered.
							myReceiveMessageListener.setActivity(ConversationListActivity.this);
							RongIM.setOnReceiveMessageListener(myReceiveMessageListener);
							RongIM.setOnReceivePushMessageListener(myReceivePushMessageListener);
							RongIM.connect(App.token,new RongIMClient.ConnectCallback() {
								
								@Override
								public void onTokenIncorrect() {
									
								}
								
								@Override
								public void onSuccess(String arg0) {
									//重新设置输入扩展栏
									InputProvider.ExtendProvider[] provider = {
											new ImageInputProvider(RongContext.getInstance()),//图片
											new CameraInputProvider(RongContext.getInstance()),//相机
									};
									RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
									RongIM.resetInputExtensionProvider(Conversation.ConversationType.DISCUSSION, provider);
									RongIM.resetInputExtensionProvider(Conversation.ConversationType.CUSTOMER_SERVICE, provider);
									RongIM.resetInputExtensionProvider(Conversation.ConversationType.GROUP, provider);
								}
								
								@Override
								public void onError(RongIMClient.ErrorCode arg0) {
									Toast.makeText(ConversationListActivity.this, "聊天服务器连接失败", Toast.LENGTH_LONG).show();
								}
							});
							
						}
					}
					
					@Override
					public void onFinished() {
						
					}
					
					@Override
					public void onError(Throwable arg0, boolean arg1) {
						Toast.makeText(ConversationListActivity.this, "聊天服务器连接失败", Toast.LENGTH_LONG).show();
					}
					
					@Override
					public void onCancelled(org.xutils.common.Callback.CancelledException arg0) {
						
					}
				});
				
			}
		});
	}
}
