/*
 * Receives RongIM push notification messages and handles none of them: onReceivePushMessage always
 * returns false without reading the message. ConversationListActivity registers it next to
 * MyReceiveMessageListener when connecting, but unlike that listener it takes no activity and
 * posts no notification.
 */
package com.rallavik.myzke.im;

import android.support.v4.app.NotificationCompat;

import com.rallavik.myzke.ui.BaseActivity;

import io.rong.imlib.RongIMClient;
import io.rong.notification.PushNotificationMessage;

/**
 * 融云消息推送监听
 *
 */
public class MyReceivePushMessageListener implements RongIMClient.OnReceivePushMessageListener {

	private BaseActivity act;
    private NotificationCompat.Builder mBuilder;
    private int notifyId = 10086;
    private int messageCount;
    private String content;
    private PushNotificationMessage msg;

    /**
     * 收到融云推送消息的回掉.
     * 
     * @param message
     *            融云推送消息实体类 {@link io.rong.notification.PushNotificationMessage}.
     */
    @Override
    public boolean onReceivePushMessage(PushNotificationMessage message) {  	
        return false;
    }
    

}
