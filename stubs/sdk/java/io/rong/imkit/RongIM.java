// Stand-in for the RongCloud IM kit (io.rong.imkit.RongIM): the kit's entry point over the
// in-memory RongIMClient stand-in. Its screens are the app's own activities, started through
// rong://<package>/conversationlist and rong://<package>/conversation/<type>?targetId=…&title=….
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    private static RongIM sInstance;

    private final Map<String, UserInfo> userInfoCache = Collections.synchronizedMap(new HashMap<String, UserInfo>());
    private final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> extendProviders =
            new EnumMap<Conversation.ConversationType, InputProvider.ExtendProvider[]>(Conversation.ConversationType.class);
    private final List<Class<? extends MessageContent>> messageTypes = new ArrayList<Class<? extends MessageContent>>();
    private final List<IContainerItemProvider.MessageProvider> messageTemplates =
            new ArrayList<IContainerItemProvider.MessageProvider>();
    private UserInfoProvider userInfoProvider;
    private boolean cacheUserInfo;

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

    private static RongIM requireInstance() {
        if (sInstance == null)
            throw new IllegalStateException("RongIM.init() has not been called");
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

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongIM im = requireInstance();
        im.userInfoProvider = provider;
        im.cacheUserInfo = isCacheUserInfo;
    }

    public static void resetInputExtensionProvider(Conversation.ConversationType type,
            InputProvider.ExtendProvider[] providers) {
        RongIM im = requireInstance();
        synchronized (im.extendProviders) {
            im.extendProviders.put(type, providers);
        }
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        requireInstance().messageTypes.add(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        requireInstance().messageTemplates.add(provider);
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
