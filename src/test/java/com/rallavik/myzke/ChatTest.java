/*
 * Covers the chat features end to end against the server: opening the chat list and a private chat
 * from a page link, the redirect without a user, notifications with sender name and unread
 * summaries, and the system message item. Messages are injected with deliverMessage as private
 * messages from user 1002, and notifications are read from the shadow notification manager by id
 * and formatted as title: text. Each test starts from AppTestBase's reset statics.
 */
package com.rallavik.myzke;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rallavik.myzke.base.App;
import com.rallavik.myzke.im.ConversationActivity;
import com.rallavik.myzke.im.ConversationListActivity;
import com.rallavik.myzke.im.SysMsg;
import com.rallavik.myzke.im.SysMsgItemProvider;
import com.rallavik.myzke.ui.WebActivity;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTestBase {

    @Test
    public void chatListConnectsAndPageOpensPrivateChat() {
        // The list needs a stored login; building it asks for an IM token, whose value starts with
        // the user id.
        storeLogin("1001", "bus_loginuser=1001");
        Intent list = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.rallavik.myzke/conversationlist"));
        // The conversation-list URI has to resolve to the app's list activity.
        assertEquals(ConversationListActivity.class.getName(), resolve(list));
        Robolectric.buildActivity(ConversationListActivity.class, list).setup();
        waitUntil(() -> App.token != null && App.token.startsWith("1001:"));

        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", "http://client.app.example/auto.php?goto=8")).setup().get();
        WebView web = webView(page);
        // Builds the link a page would send: the myzke scheme and the Base64 of a runCommunication
        // command naming the peer.
        String link = "myzke://" + Base64.getEncoder().encodeToString(("{\"op\":\"runCommunication\",\"param\":"
                + "{\"userId\":\"1002\",\"nickname\":\"13800000002\",\"picURL\":\"http://img01.app.example/pic/0.jpg\"}}")
                .getBytes(StandardCharsets.UTF_8));
        // Goes through the real WebViewClient, so UrlHandler decodes the link and has to report it
        // handled.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent chat = nextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), resolve(chat));
        // The peer's userId becomes the conversation's targetId.
        assertEquals("1002", chat.getData().getQueryParameter("targetId"));

        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        // The head title shows the nickname passed in the link.
        assertEquals("13800000002", ((TextView) conversation.findViewById(R.id.page_head_title_chat)).getText().toString());
        conversation.findViewById(R.id.page_head_return_chat).performClick();
        // The return button finishes the chat activity.
        assertTrue(conversation.isFinishing());
    }

    @Test
    public void chatListWithoutUserGoesBackToMain() throws InterruptedException {
        // With no stored login the list finishes at once and sends the user to MainActivity.
        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        assertTrue(list.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // no user, so no token is asked for
        for (int i = 0; i < 10; i++) {
            // Half a second of real and looper time lets any token request finish before the
            // check.
            Thread.sleep(50);
            idleFor(50);
        }
        assertEquals("", App.token);
    }

    @Test
    public void incomingMessageNotifiesWithSenderName() {
        ShadowNotificationManager notifications = loggedInApp();
        // ivRed is a static view on MainActivity: hidden before any message, shown once one
        // arrives.
        assertEquals(View.GONE, MainActivity.ivRed.getVisibility());
        deliver(TextMessage.obtain("今晚七点见"));
        assertEquals(View.VISIBLE, MainActivity.ivRed.getVisibility());
        // The notification's title is the sender's nickname and its text the message.
        waitUntil(() -> "13800000002: 今晚七点见".equals(notified(notifications)));
    }

    @Test
    public void unreadSummaries() {
        ShadowNotificationManager notifications = loggedInApp();
        // Image and voice messages are summarised by fixed labels, a system message by its whole
        // content, newline included.
        MessageContent[] contents = { new ImageMessage(), new VoiceMessage(),
                new SysMsg("订单已发货\n订单 A1001 已发出", "http://client.app.example/wechat.php?siteid=75&m=order&order=A1001") };
        String[] summaries = { "[图片]", "[语音]", "订单已发货\n订单 A1001 已发出" };
        for (int i = 0; i < contents.length; i++) {
            // each one read before the next arrives
            RongIM.getInstance().logout();
            // Each notification has to show only this message's summary before the next one
            // arrives.
            deliver(contents[i]);
            String expected = "13800000002: " + summaries[i];
            waitUntil(() -> expected.equals(notified(notifications)));
        }
        // The last system message was not cleared by a logout, so this second unread message turns
        // the text into a count of two unread messages.
        deliver(TextMessage.obtain("在吗"));
        waitUntil(() -> "13800000002: 2条未读消息".equals(notified(notifications)));
    }

    @Test
    public void systemMessageItem() {
        // Sets the token directly instead of going through a login.
        App.token = "1001:token";
        // A system conversation with target 10000; its head title comes out as 系统消息 even though
        // the URI's title is 10000.
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, new Intent(
                Intent.ACTION_VIEW, Uri.parse("rong://com.rallavik.myzke/conversation/system?targetId=10000&title=10000")))
                .setup().get();
        SysMsgItemProvider provider = new SysMsgItemProvider();
        View item = provider.newView(conversation, new FrameLayout(conversation));
        String url = "http://client.app.example/wechat.php?siteid=75&m=order&order=A1001";
        SysMsg msg = new SysMsg("订单已发货\n订单 A1001 已发出\n请注意查收", url);
        // Content is split at the first newline only: the first line is the title and everything
        // after, later newlines included, is the body.
        provider.bindView(item, 0, msg, new UIMessage());
        assertEquals("订单已发货", text(item, R.id.sys_msg_conversation_title));
        assertEquals("订单 A1001 已发出\n请注意查收", text(item, R.id.sys_msg_conversation_content));
        assertEquals("系统消息", text(conversation.getWindow().getDecorView(), R.id.page_head_title_chat));
        // The summary is the whole content, and an empty content has no summary.
        assertEquals(msg.getContent(), provider.getContentSummary(msg).toString());
        assertNull(provider.getContentSummary(new SysMsg("", url)));
        // With no newline the whole content is the title and the body is empty.
        provider.bindView(item, 0, new SysMsg("订单已签收", url), new UIMessage());
        assertEquals("订单已签收", text(item, R.id.sys_msg_conversation_title));
        assertEquals("", text(item, R.id.sys_msg_conversation_content));

        // A tap opens a WebActivity with the message's extra as its url.
        provider.onItemClick(item, 0, msg, new UIMessage());
        Intent page = nextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("url"));
    }

    /** Launches the app logged in as 1001 and waits for its IM connection. */
    private static ShadowNotificationManager loggedInApp() {
        storeLogin("1001", "bus_loginuser=1001");
        // Logged in through stored preferences, so start-up connects IM; the token's 1001: prefix
        // shows it was fetched for this user.
        MainActivity main = startApp();
        waitUntil(() -> App.token != null && App.token.startsWith("1001:"));
        // Shadow of the real notification service, so the tests read what the app posted.
        return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The IM server hands over a private message from 1002. */
    private static void deliver(MessageContent content) {
        RongIMClient.getInstance().deliverMessage(new Message(Conversation.ConversationType.PRIVATE, "1002", content));
    }

    private static String notified(ShadowNotificationManager notifications) {
        // Null until a notification with this id has been posted.
        Notification n = notifications.getNotification(10086);
        // Formats as title: text, the form the tests compare against.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private static String resolve(Intent intent) {
        // Resolves the intent through the package manager, as the system would when starting it.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
