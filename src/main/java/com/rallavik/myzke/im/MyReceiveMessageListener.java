/*
 * Turns incoming RongIM messages into a system notification and a red unread marker on
 * MainActivity. Each received message is stored, and a new unread-count listener for private
 * conversations is registered. When the count rises, a preview text is chosen and a background
 * task looks up the sender's name before posting the notification. setActivity must be called
 * before any message arrives, since it supplies the context and creates the builder that
 * showNotify reuses.
 */
package com.rallavik.myzke.im;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.cc.android.util.HttpUtils;
import com.rallavik.myzke.MainActivity;
import com.rallavik.myzke.R;
import com.rallavik.myzke.ui.BaseActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融云接收消息后的监听器.
 * 
 */
public class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

	private BaseActivity act;
	private Message msg;
	private NotificationCompat.Builder mBuilder;
	private int notifyId = 10086;
	private int messageCount;
	private String content;

	/**
	 * 收到消息的处理.
	 * 
	 * @param message
	 *            收到的消息实体.
	 */
	@Override
	public boolean onReceived(Message message, final int i) {
		msg = message;
		// Content is captured for the inner listener, but the sender is read from the msg field
		// when the count changes, so it belongs to the most recently stored message.
		final MessageContent mc = message.getContent();

		if (RongIM.getInstance() != null) {
			RongIM.getInstance().setOnReceiveUnreadCountChangedListener(
					new RongIM.OnReceiveUnreadCountChangedListener() {

						@Override
						public void onMessageIncreased(int count) {
							if (mc instanceof TextMessage) {
								TextMessage textMessage = (TextMessage) mc;
								content = textMessage.getContent();
							} else if (mc instanceof ImageMessage) {
								content = "[图片]";
							} else if (mc instanceof VoiceMessage) {
								content = "[语音]";
							} else if(mc instanceof SysMsg){
								SysMsg sysMsg = (SysMsg)mc;
								content = sysMsg.getContent();
							} else {
								content = "";
							}
							
							// With several unread messages the preview becomes a count, e.g. count
							// 3 gives "3条未读消息"; with exactly 1 the text, [图片], [语音] or system
							// message content is kept.
							if (count > 1) {
								content = count + "条未读消息";
							}
							if (count > 0) {
								new MyAsyncTask().execute(msg.getSenderUserId(), content);
							}
							// The red marker is shown on every count change, including a count of
							// 0, when no notification is posted.
							MainActivity.ivRed.setVisibility(View.VISIBLE);
							MainActivity.setRedShow();
						}
					}, Conversation.ConversationType.PRIVATE);

		}

		return true;
	}

	public void setActivity(BaseActivity act) {
		this.act = act;
		initNotify();
	}

	private void initNotify() {
		mBuilder = new NotificationCompat.Builder(act);
		mBuilder.setContentTitle("标题").setContentText("内容")
				.setContentIntent(act.getDefalutIntent(Notification.FLAG_AUTO_CANCEL)).setTicker("通知")
				.setWhen(System.currentTimeMillis()).setAutoCancel(true).setOngoing(false).setDefaults(Notification.DEFAULT_SOUND)
				.setSmallIcon(R.drawable.ic_launcher);
	}

	private void showNotify(String title, String message) {
		Intent resultIntent = new Intent(act, ConversationListActivity.class);

		// SINGLE_TOP reuses a list screen already on top instead of stacking another, and
		// FLAG_UPDATE_CURRENT updates any existing matching PendingIntent in place.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(act, 0, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentTitle(title).setContentText(message).setAutoCancel(true)
				.setContentIntent(resultPendingIntent).setTicker("新的消息");
		// Every notification uses id 10086, so a new one replaces the previous one;
		// ConversationListActivity cancels that same id on resume.
		act.mNotificationManager.notify(notifyId, mBuilder.build());
	}

	class MyAsyncTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			String serverURL = "http://api.example/users/get?uid="+params[0];
			// 服务器返回的json数据
			String result = HttpUtils.getJsonContent(serverURL);

			try {
				JSONObject js = new JSONObject(result);
				JSONObject jsValue = js.getJSONObject("value");
				String userName = jsValue.optString("username");
				String portraitUri = jsValue.optString("avatar");
				if(!userName.equals("null")){
					if(portraitUri.equals("")){
						portraitUri = "http://img.example/pic/0.jpg";
					}
					Friend friendUserInfo = new Friend(params[0], userName, portraitUri);
					
					// params[0] is the sender uid and params[1] the preview text; the notification
					// is posted only when the username is not the text "null".
					showNotify(friendUserInfo.getUserName(), params[1]);
					RongIM.getInstance().refreshUserInfoCache(new UserInfo(friendUserInfo.getUserId(), friendUserInfo.getUserName(), Uri.parse(friendUserInfo.getPortraitUri())));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}
	}

	
}
