/*
 * Gives each test a fresh server and reset app statics through @Before and @After, plus helpers to
 * drive the main looper: waitUntil polls a condition in real time, idleFor moves the looper clock,
 * and the rest read what the app showed or started. Tests extend it and either call startApp or
 * build single activities.
 */
package com.rallavik.myzke;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.cc.android.util.SharedPrefUtils;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.rallavik.myzke.base.App;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: a fresh server stand-in reached through the proxy setting, the app's statics as a new
 * process has them, and waiting for the app's asynchronous answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected AppServer server;

    @Before
    public void startServer() {
        // Statics survive between tests in one JVM, so they are put back to a new process's values
        // before each test.
        App.isDenglu = false;
        App.token = "";
        Constants.Site_id = "75";
        Constants.weixin = Constants.sina = Constants.qq = 1;
        // Started before any activity is built, so the app's first requests already reach it.
        server = AppServer.startWithProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, with real time for the background threads, until done holds. */
    protected static void waitUntil(BooleanSupplier done) {
        // A 15 s wall-clock deadline rather than looper time, since background threads run in real
        // time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs what is due on the main looper without moving its clock; delayed tasks need
            // idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // Gives background threads 20 ms before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting");
    }

    /** Moves the main looper's clock on. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches MainActivity and lets start-up run: the splash closes after 4 s and the home tab loads. */
    protected static MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 4100 ms: the 4 s splash plus a margin, so its timer has fired.
        idleFor(4100);
        // Null is checked first, as the tab bar may not be in the hierarchy yet.
        waitUntil(() -> activity.findViewById(R.id.viewpagertab) != null
                && activity.findViewById(R.id.viewpagertab).isShown());
        return activity;
    }

    /** The preferences a login leaves, so the next launch starts logged in. */
    protected static void storeLogin(String uid, String cookie) {
        // Written straight into the app's preferences, so it must run before startApp or the
        // activity that reads them.
        android.content.Context context = RuntimeEnvironment.getApplication();
        SharedPrefUtils.saveBoolean(context, "isDenglu", true);
        SharedPrefUtils.saveString(context, "uid", uid);
        SharedPrefUtils.saveString(context, "cookie", cookie);
        SharedPrefUtils.saveString(context, "url", "http://client.example/wechat.php?siteid=75&m=34d37cd407d4e84243d95bd6e7d43bfa");
        SharedPrefUtils.saveString(context, "siteId", "75");
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A page's WebView, once its fragment has set it up. */
    protected static WebView webView(Activity page) {
        // The WebView sits inside the pull-to-refresh wrapper, found once the fragment's view
        // exists.
        waitUntil(() -> page.findViewById(R.id.pull_to_refresh_webview) != null);
        return ((PullToRefreshWebView) page.findViewById(R.id.pull_to_refresh_webview)).getRefreshableView();
    }

    /** The input of a form row (the ll_edt of that row). */
    protected static EditText rowEdit(Activity form, int row) {
        // Each row has its own ll_edt, so the lookup starts from the row to get the right one.
        return (EditText) form.findViewById(row).findViewById(R.id.ll_edt);
    }

    /** Clicks the button and gives the toast the click showed, or null. */
    protected static String clickForToast(Button button) {
        // Reset first, so a toast from an earlier step is not taken for this click's.
        ShadowToast.reset();
        button.performClick();
        return latestToast();
    }
}
