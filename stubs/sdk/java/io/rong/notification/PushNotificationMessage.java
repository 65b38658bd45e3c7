// Stand-in for the RongCloud IM client SDK (io.rong.notification): a push notification.
package io.rong.notification;

public class PushNotificationMessage {
}
