package com.rallavik.myzke;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.cc.android.util.HttpUtils;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.rallavik.myzke.js.HeadBarJSInterface;
import com.rallavik.myzke.ui.WebActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends AppTestBase {

    /**
     * A host under the reserved example domain; requests for it go to the test server.
     */
    static final String HOST = "http://client.app.example/";
    static final String TASKS = HOST + "auto.php?goto=3";
    static final String ARTICLE = HOST + "wechat.php?siteid=75&m=article&id=101";

    /** Opens url as the app does: WebActivity.startWebActivity, then the started intent's activity. */
    static WebActivity openPage(String url) {
        WebActivity.startWebActivity(RuntimeEnvironment.getApplication(), url);
        // The activity is built from the intent startWebActivity actually started, so its extras
        // are exactly those the app put there.
        return Robolectric.buildActivity(WebActivity.class, nextStartedActivity()).setup().get();
    }

    /** A link clicked on the page: true when the app took it over. */
    static boolean click(Activity activity, String url) {
        WebView view = webView(activity);
        // Returns what shouldOverrideUrlLoading answers: false means the WebView loads the URL
        // itself.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    static String myzke(String op, String param) {
        // param is pasted in as raw JSON, not quoted; myzke("runLat", "{}") encodes
        // {"op":"runLat","param":{}}.
        String json = "{\"op\":\"" + op + "\",\"param\":" + param + "}";
        // NO_WRAP keeps the Base64 payload on one line, so the URL has no line breaks.
        return "myzke://" + Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The server page's Base64 head bar (its meta head_bar), handed to the page's HeadBar interface. */
    static void initHeadBar(Activity activity, String url) {
        // Captures the content attribute of the element whose id is head_bar; the assertTrue fails
        // the test when the page has none.
        Matcher m = Pattern.compile("id=\"head_bar\" content=\"([^\"]+)\"").matcher(HttpUtils.getJsonContent(url));
        assertTrue(m.find());
        onHeadBarInit(activity, m.group(1));
    }

    static void initHeadBarJson(Activity activity, String json) {
        // Encodes with DEFAULT, which breaks long output into lines, unlike the single-line
        // payload of myzke().
        onHeadBarInit(activity, Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
    }

    private static void onHeadBarInit(Activity activity, String headBar) {
        ((HeadBarJSInterface) shadowOf(webView(activity)).getJavascriptInterface("HeadBar")).onHeadBarInit(headBar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageLinkOpensPageAndPullReloads() {
        WebActivity page = openPage(TASKS);
        WebView view = webView(page);
        assertEquals(TASKS, shadowOf(view).getLastLoadedUrl());
        // target=page is taken over: a new page opens, and its url has only the target pair
        // removed, so ARTICLE + "&target=page" becomes ARTICLE + "&".
        assertTrue(click(page, ARTICLE + "&target=page"));
        assertEquals(ARTICLE + "&", nextStartedActivity().getStringExtra("url"));

        shadowOf(view).getWebViewClient().onPageFinished(view, TASKS);
        PullToRefreshWebView pull = (PullToRefreshWebView) page.findViewById(R.id.pull_to_refresh_webview);
        long t = SystemClock.uptimeMillis();
        // Each row is {action, y}. The move to 80 is 70 px below the press and passes the touch
        // slop, which starts the pull. The move to 300 is 290 px, past the 50 dp refresh distance
        // at Robolectric's default density.
        int[][] drag = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 80}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_UP, 300}};
        for (int[] e : drag) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
        // The refresh leaves TASKS as the last loaded URL. The header keeps showing until the next
        // onPageFinished hides it.
        assertEquals(TASKS, shadowOf(view).getLastLoadedUrl());
        assertTrue(pull.isHeaderShown());
        shadowOf(view).getWebViewClient().onPageFinished(view, TASKS);
        assertFalse(pull.isHeaderShown());

        // a local page on top: the pull reloads the page behind it; goBack takes effect only later
        for (String url : new String[] {TASKS, ARTICLE, "file:///android_asset/error.html"}) {
            shadowOf(view).pushEntryToHistory(url);
        }
        // The app is given a history it can step back through; the pull must then load the entry
        // behind the error page.
        shadowOf(view).setCanGoBack(true);
        for (int[] e : drag) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
        assertEquals(ARTICLE, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void downloadFileChooserAndImageSave() {
        WebActivity page = openPage(TASKS);
        WebView view = webView(page);
        String apk = HOST + "download/myzke.apk";
        // The download is handed on as ACTION_VIEW on the file's URL.
        shadowOf(view).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 9);
        Intent download = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse(apk), download.getData());

        Uri[][] chosen = new Uri[1][];
        // The callback stores what the page would receive, in a one-slot array so the lambda can
        // write to it.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> chosen[0] = uris, null);
        Uri file = Uri.parse("content://media/external/file/7");
        // Answers the chooser request the page started; the data Uri of the result is passed on as
        // the only chosen file.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, chosen[0]);

        // 5 is WebView.HitTestResult.IMAGE_TYPE, so the long press is on an image at this URL.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(5, "http://img01.app.example/pic/a/1.jpg"));
        shadowOf(view).getOnLongClickListener().onLongClick(view);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog);
        assertEquals("保存到手机", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        waitUntil(() -> latestToast() != null);
        assertTrue(latestToast(), latestToast().startsWith("保存成功,"));
        // The toast is the five-character prefix "保存成功," followed by the saved file's path;
        // substring(5) drops the prefix.
        assertTrue(new File(latestToast().substring(5)).length() > 0);
    }

    @Test
    public void linkTargets() {
        WebActivity page = openPage(TASKS);
        assertTrue(click(page, HOST + "wechat.php?m=help&target=window"));
        // target=window behaves like target=page: the pair is removed and the rest opens in a new
        // page.
        assertEquals(HOST + "wechat.php?m=help&", nextStartedActivity().getStringExtra("url"));
        assertTrue(click(page, "tel:4008001234"));
        Intent dial = nextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4008001234"), dial.getData());
        shadowOf(webView(page)).setCanGoBack(true);
        // target=goback is taken over and calls goBack exactly once on the WebView.
        assertTrue(click(page, HOST + "list.php?target=goback"));
        assertEquals(1, shadowOf(webView(page)).getGoBackInvocations());
        // A link with no target is left to the WebView and starts nothing.
        assertFalse(click(page, HOST + "wechat.php?siteid=75&m=help"));
        assertNull(nextStartedActivity());
        // The logout link is left to the WebView, yet it also starts an activity whose KEY_ACTION
        // extra is 5, and the page stays open.
        assertFalse(click(page, HOST + "wechat.php?siteid=75&m=user&a=logout&target=this"));
        assertEquals(5, nextStartedActivity().getIntExtra(MainActivity.KEY_ACTION, 0));
        assertFalse(page.isFinishing());
        // closepage and closewindow are taken over and finish a WebActivity.
        assertTrue(click(page, HOST + "auto.php?target=closepage"));
        assertTrue(page.isFinishing());
        WebActivity window = openPage(TASKS);
        assertTrue(click(window, HOST + "auto.php?target=closewindow"));
        assertTrue(window.isFinishing());

        MainActivity main = startApp();
        // Checking this menu item brings up a page with a pull-to-refresh WebView inside
        // MainActivity, which the wait below depends on.
        main.group.check(R.id.menu_main_2);
        waitUntil(() -> main.findViewById(R.id.pull_to_refresh_webview) != null);
        assertTrue(click(main, HOST + "auto.php?target=closepage"));
        assertTrue(click(main, HOST + "auto.php?target=closewindow"));
        // Inside MainActivity both close targets are still taken over, but the main activity is
        // not finished.
        assertFalse(main.isFinishing());
    }

    @Test
    public void myzkeOps() {
        WebActivity page = openPage(TASKS);
        String help = HOST + "wechat.php?m=help";
        assertTrue(click(page, myzke("runLat", "{\"returl\":\"" + help + "\"}")));
        String reloaded = shadowOf(webView(page)).getLastLoadedUrl();
        // runLat loads returl again, with a "&verison=" parameter appended first and
        // "&client_type=android" after it.
        assertTrue(reloaded, reloaded.startsWith(help + "&verison=") && reloaded.contains("&client_type=android"));

        // runShareContent puts the content on the clipboard and confirms with a toast.
        assertTrue(click(page, myzke("runShareContent", "{\"content\":\"注册时填写邀请码 ZK7501\"}")));
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("注册时填写邀请码 ZK7501", clip.getText().toString());
        assertEquals("已复制分享内容", latestToast());

        assertFalse(click(page, "myzke://bm90IGpzb24="));
    }
}
