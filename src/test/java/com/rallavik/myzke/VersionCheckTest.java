/*
 * Exercises the app's version check on two paths: the check MainActivity runs when it starts, and
 * UpdateHelper.checkNewVersion called on a WebActivity. Each test edits the "version" object that
 * the test server answers, through version(), before a check, so every later check in the same
 * test sees the change. Dialogs are found through ShadowAlertDialog. Buttons are pressed with
 * press(), so their handlers run on the idled main looper. Results that arrive later are awaited
 * with waitUntil before they are asserted.
 */
package com.rallavik.myzke;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.rallavik.myzke.ui.WebActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VersionCheckTest extends AppTestBase {

    /**
     * Action of the broadcast the test looks for after "exit" is chosen in UpdateHelper's too-old
     * dialog.
     */
    private static final String EXIT = "com.rallavik.myzke.ACTION_EXIT_APP";
    /**
     * Message of the dialog shown once verison_min is raised above the installed version.
     */
    private static final String OLD = "当前软件版本太低，需升级后才能继续使用！";

    @Test
    public void startUpOffersNewVersionAndInstallsIt() {
        // setup() drives the activity through create, start and resume, which starts the check;
        // the server's default data yields the upgrade offer.
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog alert = nextAlert();
        assertEquals("软件升级", shadowOf(alert).getTitle().toString());
        assertEquals(version().getString("desc"), shadowOf(alert).getMessage().toString());
        assertEquals("稍后升级", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // On the start-up path, accepting shows a ProgressDialog while the apk is fetched, instead
        // of handing the URL to a viewer as UpdateHelper does.
        press(alert, AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // A one-slot array, because the lambda may only capture effectively final locals but must
        // keep the intent it found.
        Intent[] installer = new Intent[1];
        waitUntil(() -> (installer[0] = nextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // The intent points at a file on disk, so the package must already be downloaded and
        // non-empty.
        assertTrue(new File(installer[0].getData().getPath()).length() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // LoadingDialog: below the minimum, the same version, a bad answer (one MainActivity at a time, as singleTask has it)
    @Test
    public void startUpCheckBelowMinimumSameVersionAndBadAnswer() {
        // verison_min is the key spelled as the server sends it; put() changes the live object, so
        // the next request answers the new value.
        version().put("verison_min", "2");
        ActivityController<MainActivity> old = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog alert = nextAlert();
        assertEquals(OLD, shadowOf(alert).getMessage().toString());
        assertEquals("退出软件", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(alert, AlertDialog.BUTTON_NEGATIVE);
        // Choosing exit finishes the activity, and it is destroyed before the next MainActivity is
        // built.
        assertTrue(old.get().isFinishing());
        old.pause().stop().destroy();

        // verison_min is still 2 from the step above, yet a verison_new equal to the installed
        // version gives the latest-version toast rather than the too-old dialog.
        version().put("verison_new", "1");
        ActivityController<MainActivity> same = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> "当前已是最新版本!".equals(latestToast()));
        same.pause().stop().destroy();

        // Clears the remembered alert, so the assertNull below can only see a dialog raised by
        // this start.
        ShadowAlertDialog.reset();
        // With verison_new 2.1 and verison_min 2, the start-up check shows no dialog at all and
        // leaves the activity running.
        version().put("verison_new", "2.1");
        MainActivity bad = startApp();
        assertFalse(bad.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void checkOnCallOffersNewVersionAndOpensTheApk() {
        WebActivity activity = page();
        new UpdateHelper(activity, false).checkNewVersion();
        AlertDialog alert = nextAlert();
        assertEquals("软件升级", shadowOf(alert).getTitle().toString());
        assertEquals("稍后升级", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Here accepting starts ACTION_VIEW on the answer's url itself, with no download, and then
        // the activity finishes.
        press(alert, AlertDialog.BUTTON_POSITIVE);
        Intent apk = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apk.getAction());
        assertEquals(version().getString("url"), apk.getDataString());
        waitUntil(activity::isFinishing);
    }

    // UpdateHelper: later above the minimum, exit below it, the same version, a bad answer
    @Test
    public void checkOnCallBelowMinimumSameVersionAndBadAnswer() throws Exception {
        WebActivity activity = page();
        new UpdateHelper(activity, false).checkNewVersion();
        // "Later" while the version is above the minimum; after idling 100 ms the page must still
        // be open.
        press(nextAlert(), AlertDialog.BUTTON_NEGATIVE);
        idleFor(100);
        assertFalse(activity.isFinishing());

        // Without the reset, nextAlert could return the dialog from the step above.
        ShadowAlertDialog.reset();
        version().put("verison_min", "2");
        new UpdateHelper(activity, false).checkNewVersion();
        AlertDialog alert = nextAlert();
        assertEquals(OLD, shadowOf(alert).getMessage().toString());
        assertEquals("退出软件", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Below the minimum, the negative button both finishes the page and broadcasts EXIT to the
        // application.
        press(alert, AlertDialog.BUTTON_NEGATIVE);
        waitUntil(activity::isFinishing);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> EXIT.equals(i.getAction())));

        // As on the start-up path, a verison_new equal to the installed version gives the
        // latest-version toast even though verison_min is still 2.
        version().put("verison_new", "1");
        new UpdateHelper(activity, false).checkNewVersion();
        waitUntil(() -> "当前已是最新版本!".equals(latestToast()));

        // a proxy that answers a web page instead of the version
        HttpServer html = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        html.createContext("/", ex -> {
            byte[] body = "<html><body>维护中</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        html.start();
        // Requests that honour the http.proxyPort property now reach this server, and its HTML
        // answer must end in the "no new version" toast.
        System.setProperty("http.proxyPort", String.valueOf(html.getAddress().getPort()));
        try {
            new UpdateHelper(activity, false).checkNewVersion();
            waitUntil(() -> "未发现新版本!".equals(latestToast()));
        } finally {
            // Points the property back at the test server's port, so later requests in this run
            // reach it again.
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
            html.stop(0);
        }
    }

    /**
     * The object the test server answers for the version check; edits stay for the rest of the
     * test.
     */
    private JSONObject version() {
        return server.data().getJSONObject("version");
    }

    private static WebActivity page() {
        // Builds the page from an explicit intent whose url extra is HttpProxy.getMainBaseUrl(3),
        // rather than going through WebActivity.startWebActivity.
        return Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", HttpProxy.getMainBaseUrl(3))).setup().get();
    }

    /** Clicks the button; the dialog hands the click on through the main looper. */
    private static void press(AlertDialog alert, int which) {
        alert.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for an alert that exists and is showing; after ShadowAlertDialog.reset() only one
     * shown since then qualifies.
     */
    private static AlertDialog nextAlert() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
