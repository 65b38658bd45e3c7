// Stand-in for the RongCloud IM kit (io.rong.imkit.RongIM): the kit's entry point over the
// in-memory RongIMClient stand-in. Its screens are the app's own activities, started through
// rong://<package>/conversationlist and rong://<package>/conversation/<type>?targetId=…&title=….
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    private static RongIM sInstance;

    private RongIM() {
    }

    /** Sets up the kit, its context and a fresh RongIMClient. */
    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        RongContext.init(app);
        RongIMClient.init(app);
        sInstance = new RongIM();
    }

    /** The kit, or null before init. */
    public static RongIM getInstance() {
        return sInstance;
    }

    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        return RongIMClient.connect(token, callback);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setOnReceivePushMessageListener(RongIMClient.OnReceivePushMessageListener listener) {
        RongIMClient.setOnReceivePushMessageListener(listener);
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
            Conversation.ConversationType... types) {
        RongIMClient.getInstance().setOnReceiveUnreadCountChangedListener(listener, types);
    }

    /** The kit's screens show no user info, so nothing is kept. */
    public void refreshUserInfoCache(UserInfo userInfo) {
    }

    /**
     * The provider is dropped, so nothing asks it for names or portraits. The real kit calls it
     * for users it has not cached.
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
    }

    /** The chat screen is the app's own and has no extension panel. */
    public static void resetInputExtensionProvider(Conversation.ConversationType type,
            InputProvider.ExtendProvider[] providers) {
    }

    /**
     * This is ignored here, while the real kit registers the type so that messages of it can be
     * sent and received.
     */
    public static void registerMessageType(Class<? extends MessageContent> type) {
    }

    /**
     * This is ignored here, while the real kit uses the template to draw messages of the type its
     * ProviderTag names, so newView and bindView are never called.
     */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public void startConversationList(Context context) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist").build();
        start(context, uri);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        start(context, uri);
    }

    private static void start(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }
}
