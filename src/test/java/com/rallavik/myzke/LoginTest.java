/*
 * Checks the login form in the fifth tab of MainActivity end to end. loginTab opens the form, and
 * login fills it, taps the button, runs the LoadingActivity it starts and hands that result back
 * to MainActivity. The tests then inspect shared preferences, the cookie store, App.isDenglu and
 * App.token, the visible fragment and the head bar name. Cases covered are success, an empty
 * field, a wrong password, the remember toggle, an unreachable server, and logout through a link
 * in the user centre page.
 */
package com.rallavik.myzke;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cc.android.util.SharedPrefUtils;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.rallavik.myzke.activity.LoadingActivity;
import com.rallavik.myzke.base.App;
import com.rallavik.myzke.fragment.MyFragment;
import com.rallavik.myzke.js.JSWebFragment;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.net.InetAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /**
     * The page whose cookies are checked after login and logout.
     */
    private static final String COOKIE_URL = "http://client.example/wechat.php?siteid=75&m=34d37cd407d4e84243d95bd6e7d43bfa";

    @Test
    public void goodLoginSavesPrefsSyncsCookieConnectsImAndShowsUser() {
        MainActivity main = startApp();
        MyFragment my = loginTab(main);
        login(main, my, "13800000002", "abc12345");

        assertTrue(SharedPrefUtils.getBoolean(main, "isDenglu", false));
        assertEquals("13800000002", SharedPrefUtils.getString(main, "name", ""));
        assertEquals("abc12345", SharedPrefUtils.getString(main, "psw", ""));
        assertEquals("1002", SharedPrefUtils.getString(main, "uid", ""));
        assertTrue(CookieManager.getInstance().getCookie(COOKIE_URL).startsWith("bus_auth="));
        // The IM token is fetched asynchronously after login; it begins with the uid and a colon.
        waitUntil(() -> App.token.startsWith("1002:"));
        JSWebFragment centre = userCentre(main);
        // On success the form is hidden and the user centre WebFragment shown in its place,
        // loading the goto=5 page.
        assertTrue(centre.isVisible() && my.isHidden());
        assertTrue(shadowOf(webView(centre)).getLastLoadedUrl().contains("auto.php?goto=5"));
        TextView user = (TextView) main.findViewById(R.id.tv_user);
        waitUntil(() -> "13800000002".equals(user.getText().toString()));
    }

    @Test
    public void emptyFieldWrongPasswordAndPasswordNotRemembered() {
        MainActivity main = startApp();
        MyFragment my = loginTab(main);
        fill(my, "13800000002", "");
        my.getView().findViewById(R.id.btn_login).performClick();
        assertEquals("请输入账号或密码", latestToast());
        // An empty password is refused before any LoadingActivity is started.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        login(main, my, "13800000002", "wrong-pass");
        assertEquals("密码错误", latestToast());
        assertFalse(App.isDenglu || SharedPrefUtils.getBoolean(main, "isDenglu", false));

        // the remember toggle: the shown tick is the tap target
        my.getView().findViewById(R.id.rl_yes).performClick();
        assertEquals(View.VISIBLE, my.getView().findViewById(R.id.iv_no).getVisibility());
        login(main, my, "13800000002", "abc12345");
        assertTrue(App.isDenglu);
        // The defaults "x" and true differ from the expected values, so these checks prove the
        // values were written rather than absent.
        assertEquals("", SharedPrefUtils.getString(main, "psw", "x"));
        assertFalse(SharedPrefUtils.getBoolean(main, "isSave", true));
    }

    @Test
    public void noAnswerShowsLoginFailed() {
        MainActivity main = startApp();
        MyFragment my = loginTab(main);
        int port = server.getPort();
        // The server's port is kept before stopping so the proxy below points at a port where
        // nothing listens.
        server.stop();
        // the proxy still points at the stopped server, so nothing answers
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port));
        login(main, my, "13800000002", "abc12345");
        assertEquals("登录失败", latestToast());
        assertFalse(App.isDenglu);
    }

    @Test
    public void logoutLinkClearsLoginAndShowsLoginTab() {
        MainActivity main = startApp();
        login(main, loginTab(main), "13800000001", "123456");
        TextView user = (TextView) main.findViewById(R.id.tv_user);
        waitUntil(() -> App.token.startsWith("1001:") && "13800000001".equals(user.getText().toString()));
        JSWebFragment centre = userCentre(main);
        WebView web = webView(centre);
        // An incoming message gives an unread count for logout to clear.
        RongIMClient.getInstance().deliverMessage(
                new Message(Conversation.ConversationType.PRIVATE, "1002", TextMessage.obtain("在吗")));

        String logout = "http://client.app.example/wechat.php?siteid=75&m=user&a=logout&target=this";
        // Returning false means the WebView still loads the logout link itself; the app's logout
        // handling runs on the side.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, logout));
        idleFor(100);

        assertNull(CookieManager.getInstance().getCookie(COOKIE_URL));
        // Defaults true and "x" make sure these prefs were overwritten, not merely missing.
        assertFalse(SharedPrefUtils.getBoolean(main, "isDenglu", true));
        assertEquals("", SharedPrefUtils.getString(main, "uid", "x"));
        assertTrue(fragment(main, MyFragment.class).isVisible() && centre.isHidden());
        assertEquals("", App.token);
        assertEquals("请登录", user.getText().toString());
        assertEquals(0, RongIMClient.getInstance().getTotalUnreadCount());
    }

    /** Taps tab 5 while logged out and returns the login form. */
    private static MyFragment loginTab(MainActivity main) {
        main.findViewById(R.id.menu_main_5).performClick();
        idleFor(100);
        return (MyFragment) fragment(main, MyFragment.class);
    }

    private static void fill(MyFragment my, String name, String password) {
        ((EditText) my.getView().findViewById(R.id.layout_a).findViewById(R.id.ll_edt)).setText(name);
        ((EditText) my.getView().findViewById(R.id.layout_b).findViewById(R.id.ll_edt)).setText(password);
    }

    /**
     * Fills the form, taps "登录", runs the LoadingActivity the fragment starts until it answers and hands
     * its answer back to MainActivity, which passes it to the fragment by the request code it used.
     */
    private static void login(MainActivity main, MyFragment my, String name, String password) {
        fill(my, name, password);
        my.getView().findViewById(R.id.btn_login).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoadingActivity.class.getName(), started.intent.getComponent().getClassName());
        // The LoadingActivity is built from the same intent the fragment started, and it finishes
        // once the login answer comes.
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, started.intent).setup().get();
        waitUntil(loading::isFinishing);
        // Passing the original intent lets the shadow find the request code it was started with.
        shadowOf(main).receiveResult(started.intent, shadowOf(loading).getResultCode(),
                shadowOf(loading).getResultIntent());
        idleFor(100);
    }

    private static JSWebFragment userCentre(MainActivity main) {
        return (JSWebFragment) fragment(main, JSWebFragment.class);
    }

    private static Fragment fragment(MainActivity main, Class<? extends Fragment> type) {
        // Returns the first fragment of the type, or fails the test naming the missing type.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static WebView webView(JSWebFragment fragment) {
        return ((PullToRefreshWebView) fragment.findViewById(R.id.pull_to_refresh_webview)).getRefreshableView();
    }
}
