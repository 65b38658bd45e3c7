/*
 * Drives WebActivity's handling of pay links under Robolectric. openShop builds the activity on
 * the shop URL and takes the WebView inside its pull-to-refresh view. click hands a URL to that
 * WebView's client as a tapped link would, and each test then checks the toast, the next started
 * activity or the WebView's loaded URLs. The m parameter of a pay link picks the path: m=2 goes
 * through PayTask, whose static paid flag the tests set, and m=4 fills WXpayCommand's static
 * APP_ID and RETURN_URL. openShop must run before click, since it sets page and web.
 */
package com.rallavik.myzke;

import android.content.Intent;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.rallavik.myzke.ui.WXpayCommand;
import com.rallavik.myzke.ui.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends AppTestBase {

    private static final String SHOP = "http://client.app.example/auto.php?goto=7";
    private static final String PAY = "http://pay.app.example/pay.php?order=";

    private WebActivity page;
    private WebView web;

    /**
     * Clears PayTask's static flag after every test, because the flag outlives the activity and a
     * paid result would otherwise leak into the next test.
     */
    @After
    public void unpay() {
        PayTask.setPaid(false);
    }

    @Test
    public void alipayPaidOpensReturnPage() {
        PayTask.setPaid(true);
        openShop();
        // Order A1001 with m=2 and the flag set: the page toasts 支付成功 (payment succeeded), starts
        // a new WebActivity on the order's return URL and finishes itself.
        click(PAY + "A1001&m=2");
        waitUntil(() -> "支付成功".equals(latestToast()));
        Intent next = nextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://client.app.example/wechat.php?siteid=75&m=order&order=A1001", next.getStringExtra("url"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void alipayAnswersAndErrors() {
        openShop();
        // Without the flag, the same order reports a cancel, the unknown order A9999 reports that
        // it does not exist, and a URL with no order gives the plain 支付失败 (payment failed); none
        // of these finish the page.
        expectToast(PAY + "A1001&m=2", "用户中途取消");
        expectToast(PAY + "A9999&m=2", "订单不存在");
        expectToast("http://pay.app.example/missing.php?m=2", "支付失败");
        assertFalse(page.isFinishing());
    }

    @Test
    public void wechatPaySendsRequestAndRefreshes() throws InterruptedException {
        openShop();
        String start = shadowOf(web).getLastLoadedUrl();
        // the page follows a plain link, which the WebView loads itself
        String order = "http://client.app.example/wechat.php?siteid=75&m=order&order=A1002";
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, order));
        web.loadUrl(order);
        // APP_ID is cleared so the loop can tell when this click has filled it; the loop polls
        // every 10 ms for at most 500 rounds, about 5 s.
        WXpayCommand.APP_ID = null;
        click(PAY + "A1002&m=4");
        for (int i = 0; i < 500 && WXpayCommand.APP_ID == null; i++) {
            Thread.sleep(10);
        }
        // The extra 300 ms lets the order's thread run on after APP_ID is set, so the assertion
        // below shows that this thread did not reload the page itself.
        Thread.sleep(300);
        // the page reloads on the main thread, not on the order's thread
        assertEquals(order, shadowOf(web).getLastLoadedUrl());
        // The reload comes once the main looper runs, and it takes the WebView back to the shop
        // URL it first loaded.
        waitUntil(() -> start.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("wx5f2c0d3a1b7e9c41", WXpayCommand.APP_ID);
        // RETURN_URL is the page that was showing when the pay link was clicked.
        assertEquals(order, WXpayCommand.RETURN_URL);

        // An unknown order gives the same toast on m=4 as on m=2.
        expectToast(PAY + "A9999&m=4", "订单不存在");
    }

    private void openShop() {
        page = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", SHOP)).setup().get();
        // The test waits for the view instead of assuming it exists as soon as setup has run the
        // create, start and resume steps.
        waitUntil(() -> page.findViewById(R.id.pull_to_refresh_webview) != null);
        web = ((PullToRefreshWebView) page.findViewById(R.id.pull_to_refresh_webview)).getRefreshableView();
    }

    /** The page's link clicked: the WebView asks its client, which takes pay links. */
    private void click(String url) {
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    private void expectToast(String url, String text) {
        // The toast record is reset first, so a toast left over from an earlier click with the
        // same text cannot satisfy the wait.
        ShadowToast.reset();
        click(url);
        waitUntil(() -> text.equals(latestToast()));
    }
}
