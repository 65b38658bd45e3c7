// Stand-in for the RongCloud IM client SDK (io.rong.imlib.RongIMClient): an in-memory IM
// client with no server. deliverMessage(Message) is the service's side: it hands the client
// a message the way the IM server would.
package io.rong.imlib;

import android.content.Context;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.notification.PushNotificationMessage;

public class RongIMClient {

    private static RongIMClient sInstance;

    private final Map<Conversation.ConversationType, Integer> unreadCounts =
            new EnumMap<Conversation.ConversationType, Integer>(Conversation.ConversationType.class);
    private OnReceiveMessageListener receiveMessageListener;
    private RongIM.OnReceiveUnreadCountChangedListener unreadCountListener;
    private List<Conversation.ConversationType> unreadCountTypes;

    /** Creates a fresh client; called by RongIM.init. */
    public static void init(Context context) {
        sInstance = new RongIMClient();
    }

    /** The client, or null before init. */
    public static RongIMClient getInstance() {
        return sInstance;
    }

    /**
     * Answers onSuccess with the user id the token names (the text before its first ':', or the
     * whole token), onTokenIncorrect for an empty token.
     */
    public static RongIMClient connect(String token, ConnectCallback callback) {
        // The callback runs before connect returns, while the real client answers asynchronously
        // once its server replies. The user id is read out of the token, which the real SDK treats
        // as opaque, so only tokens shaped like AppServer's /token/get answer name the right user.
        if (token == null || token.length() == 0) {
            callback.onTokenIncorrect();
        } else if (sInstance == null) {
            callback.onError(ErrorCode.RC_CLIENT_NOT_INIT);
        } else {
            int colon = token.indexOf(':');
            callback.onSuccess(colon < 0 ? token : token.substring(0, colon));
        }
        return sInstance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        requireInstance().receiveMessageListener = listener;
    }

    /** Push messages come only while the app is not running, so the listener is never called. */
    public static void setOnReceivePushMessageListener(OnReceivePushMessageListener listener) {
    }

    private static RongIMClient requireInstance() {
        if (sInstance == null)
            throw new IllegalStateException("RongIMClient.init() has not been called");
        return sInstance;
    }

    /** Replaces the unread-count listener; it hears of messages of the given types. */
    public void setOnReceiveUnreadCountChangedListener(RongIM.OnReceiveUnreadCountChangedListener listener,
            Conversation.ConversationType... types) {
        unreadCountListener = listener;
        unreadCountTypes = Arrays.asList(types);
    }

    public synchronized int getTotalUnreadCount() {
        int total = 0;
        for (int count : unreadCounts.values())
            total += count;
        return total;
    }

    private synchronized int getUnreadCount(List<Conversation.ConversationType> types) {
        int total = 0;
        for (Conversation.ConversationType type : types) {
            Integer count = unreadCounts.get(type);
            if (count != null)
                total += count;
        }
        return total;
    }

    /**
     * A message arriving from the IM server: it is counted unread, the receive listener gets
     * onReceived(message, 0), then the unread-count listener (when the message's type is one it
     * was set for) gets onMessageIncreased with the unread count of its types.
     */
    public void deliverMessage(Message message) {
        Conversation.ConversationType type = message.getConversationType();
        synchronized (this) {
            Integer count = unreadCounts.get(type);
            unreadCounts.put(type, count == null ? 1 : count + 1);
        }
        if (receiveMessageListener != null)
            receiveMessageListener.onReceived(message, 0);
        RongIM.OnReceiveUnreadCountChangedListener listener = unreadCountListener;
        List<Conversation.ConversationType> types = unreadCountTypes;
        if (listener != null && types.contains(type))
            listener.onMessageIncreased(getUnreadCount(types));
    }

    /** No connection is held open, so there is nothing to close; messages stay counted. */
    public void disconnect() {
    }

    /** Ends the user's session: the unread counts go. */
    public synchronized void logout() {
        unreadCounts.clear();
    }

    public static abstract class ConnectCallback {

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public enum ErrorCode {
        RC_CLIENT_NOT_INIT
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage message);
    }
}
