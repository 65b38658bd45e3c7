/*
 * Tests what MainActivity and the dialogs it opens do from launch on: the splash and its timing,
 * the first-run guide, the ads of later launches, the back-key exit, and the state restored from a
 * stored login. Dialogs are found by their content view through shownDialog, which scans every
 * dialog shown so far and keeps only those still showing. adsPager waits for an ads dialog whose
 * pager has an adapter. Timing is driven by idleFor on the main looper, except the ads' idle
 * close, which runs on wall-clock time.
 */
package com.rallavik.myzke;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.cc.android.util.ApkUtils;
import com.rallavik.myzke.ads.AdsDialog;
import com.rallavik.myzke.base.App;
import com.rallavik.myzke.ui.HelpDialog;
import com.rallavik.myzke.ui.WebActivity;
import com.rallavik.myzke.ui.WebFragment;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartUpTest extends AppTestBase {

    @Test
    public void startUpShowsSplashThenHomeAndReadsShareSwitches() {
        // The sinaweibo switch in the server's share_config is turned off before launch, so the
        // app's reading of it shows as Constants.sina becoming 0 while weixin and qq stay 1.
        server.data().getJSONObject("share_config").getJSONObject("sinaweibo").put("isopen", 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the first dialog a first launch shows is the splash
        Dialog splash = ShadowDialog.getShownDialogs().get(0);
        // The splash is still up after 3.9 s and gone after 4.1 s of looper time; the app-loaded
        // broadcast has gone out by then, and the tab pager appears only afterwards.
        idleFor(3900);
        assertTrue(splash.isShowing());
        assertNull(activity.findViewById(R.id.viewpagertab));
        idleFor(200);
        assertFalse(splash.isShowing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Constants.ACTION_APP_LOADED.equals(i.getAction())));
        waitUntil(() -> activity.findViewById(R.id.viewpagertab) != null
                && activity.findViewById(R.id.viewpagertab).isShown());
        // The bottom bar holds five tabs.
        assertEquals(5, ((RadioGroup) activity.findViewById(R.id.home_bottom_group)).getChildCount());
        waitUntil(() -> Constants.sina == 0);
        assertEquals(1, Constants.weixin);
        assertEquals(1, Constants.qq);
    }

    // the first launch shows no ads
    @Test
    public void firstLaunchShowsGuideUntilSkipOrLastPage() {
        MainActivity activity = startApp();
        // The ads dialog's content root is itself a ViewPager, while the guide's holds one further
        // down, so the two checks tell them apart.
        assertNull(shownDialog(v -> v instanceof ViewPager));
        Dialog guide = shownDialog(v -> v.findViewById(R.id.help_viewpager) != null);
        // The guide has four pages; skip closes it, and so does reaching the last page at index 3,
        // while index 2 keeps it open.
        assertEquals(4, ((ViewPager) guide.findViewById(R.id.help_viewpager)).getAdapter().getCount());
        guide.findViewById(R.id.help_btn_skip).performClick();
        assertFalse(guide.isShowing());

        new HelpDialog(activity).show();
        guide = shownDialog(v -> v.findViewById(R.id.help_viewpager) != null);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.help_viewpager);
        pages.setCurrentItem(2);
        assertTrue(guide.isShowing());
        pages.setCurrentItem(3);
        assertFalse(guide.isShowing());
    }

    // isFirstRun across launches: the guide only on the first, the ads only on later ones
    @Test
    public void laterLaunchShowsAdsAndTapOpensTheAdPage() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(4100);
        shownDialog(v -> v.findViewById(R.id.help_viewpager) != null).findViewById(R.id.help_btn_skip).performClick();
        first.pause().stop().destroy();
        // a new process: nothing of the first launch but its preferences
        Field app = ApkUtils.class.getDeclaredField("sFirstRunApp");
        app.setAccessible(true);
        app.set(null, null);

        Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = adsPager();
        assertEquals(3, pager.getAdapter().getCount());
        idleFor(4100);
        assertNull(shownDialog(v -> v.findViewById(R.id.help_viewpager) != null));
        Dialog ads = shownDialog(v -> v == pager);
        assertNotNull(ads);
        // Tapping the first ad closes the dialog and opens the url of the first entry in the
        // server's ads list for site 75.
        pager.getChildAt(0).performClick();
        assertFalse(ads.isShowing());
        Intent page = nextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.data().getJSONObject("ads").getJSONArray("75").getJSONObject(0).getString("url"),
                page.getStringExtra("url"));
    }

    @Test
    public void adsCloseWithoutTargetOnLastPageWhenIdleAndWithoutAds() {
        // The ads dialog is shown by hand on a WebActivity opened on main base URL 3, apart from
        // the launch flow.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", HttpProxy.getMainBaseUrl(3))).setup().get();
        // an ad of "#" opens nothing
        new AdsDialog(activity).show();
        ViewPager pager = adsPager();
        Dialog ads = shownDialog(v -> v == pager);
        pager.getChildAt(1).performClick();
        assertFalse(ads.isShowing());
        assertNull(nextStartedActivity());
        // the transparent page after the last ad
        new AdsDialog(activity).show();
        ViewPager pager2 = adsPager();
        Dialog ads2 = shownDialog(v -> v == pager2);
        // swiping onto the last ad leaves it fully shown
        pager2.beginFakeDrag();
        // Two drags of half the width move one full page, and the dialog's alpha stays at 1 on
        // that ad.
        pager2.fakeDragBy(-pager2.getWidth() / 2f);
        pager2.fakeDragBy(-pager2.getWidth() / 2f);
        pager2.endFakeDrag();
        assertEquals(1f, ads2.getWindow().getDecorView().getAlpha(), 0f);
        // Landing on index 2 closes the dialog.
        pager2.setCurrentItem(2);
        assertFalse(ads2.isShowing());
        // idle: only counted once the app has loaded
        new AdsDialog(activity).show();
        ViewPager pager3 = adsPager();
        Dialog ads3 = shownDialog(v -> v == pager3);
        // Five seconds of looper time before the app-loaded broadcast leave the dialog open.
        idleFor(5000);
        assertTrue(ads3.isShowing());
        activity.sendBroadcast(new Intent(Constants.ACTION_APP_LOADED));
        // the idle time is wall-clock time, polled every 500 ms
        waitUntil(() -> {
            idleFor(500);
            return !ads3.isShowing();
        });
        // no ads
        server.data().getJSONObject("ads").put("75", new JSONArray());
        new AdsDialog(activity).show();
        Dialog ads4 = ShadowDialog.getLatestDialog();
        waitUntil(() -> !ads4.isShowing());
    }

    @Test
    public void backKeyAsksThenExits() {
        MainActivity activity = startApp();
        // Both a key-down and a key-up are sent; the dialog asks 确定要退出Myzke吗 (exit Myzke?), and
        // its positive button finishes the activity and broadcasts ACTION_EXIT_APP.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertEquals("确定要退出Myzke吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(activity::isFinishing);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.rallavik.myzke.ACTION_EXIT_APP".equals(i.getAction())));
    }

    @Test
    public void launchAfterLoginSyncsCookieConnectsImAndPreparesUserCentre() throws Exception {
        String secret = server.data().getString("secret");
        // The auth cookie is the SHA-1 of auth|uid|123456|secret written as 40 lowercase hex
        // digits; %040x restores the leading zeros that BigInteger drops.
        String auth = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1")
                .digest(("auth|1001|123456|" + secret).getBytes(StandardCharsets.UTF_8))));
        // The uid 1001 and the cookie string are stored before launch, as a previous session would
        // have left them.
        storeLogin("1001", "bus_auth=" + auth + ";bus_loginuser=1001");
        MainActivity activity = startApp();
        String url = "http://client.example/wechat.php?siteid=75&m=34d37cd407d4e84243d95bd6e7d43bfa";
        // On launch the stored cookie is set in CookieManager for the client's pages, login is
        // flagged, and a token is fetched.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("bus_auth=" + auth));
        assertTrue(App.isDenglu);
        waitUntil(() -> !App.token.isEmpty());
        // The user-centre WebFragment is already added with an auto.php?goto=5& URL before its tab
        // is chosen, and it is the page shown once the tab is chosen.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WebFragment
                && f.isAdded() && f.getArguments().getString("url").contains("auto.php?goto=5&")));
        activity.findViewById(R.id.menu_main_5).performClick();
        idleFor(100);
        String shown = NavigationTest.shownPageUrl(activity);
        assertTrue(shown, shown.contains("auto.php?goto=5&"));
    }

    /** Waits for an ads dialog's pager to get its ads. */
    private static ViewPager adsPager() {
        // A one-element array lets the lambda hand the pager out; the extra 100 ms idle lets the
        // pager lay out its pages.
        ViewPager[] pager = new ViewPager[1];
        waitUntil(() -> {
            Dialog d = shownDialog(v -> v instanceof ViewPager && ((ViewPager) v).getAdapter() != null);
            pager[0] = d == null ? null : (ViewPager) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
            return d != null;
        });
        idleFor(100);
        return pager[0];
    }

    /** The showing dialog whose content view passes the check, or null. */
    static Dialog shownDialog(Predicate<View> content) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in the shown list, so isShowing is checked first, and the
            // check applies to the first child of the content view, the dialog's own root view.
            ViewGroup root = d.isShowing() ? (ViewGroup) d.findViewById(android.R.id.content) : null;
            if (root != null && root.getChildCount() > 0 && content.test(root.getChildAt(0))) {
                return d;
            }
        }
        return null;
    }
}
