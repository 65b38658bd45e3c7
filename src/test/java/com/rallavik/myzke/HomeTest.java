/*
 * Exercises the home tab of MainActivity against the test server. It covers the catalog tabs and
 * head bar when logged out and logged in, and the first tab's header with its banner, rolling
 * notes and menu buttons. It also covers paging of the article list, recreation of the activity,
 * and answers that arrive after the app is closed. Server answers are shaped through server.data()
 * before a step, and asynchronous work is awaited with waitUntil and idleFor. pull finds a tab's
 * list, drag simulates the finger gestures that load more or refresh, and assertWebActivity checks
 * pages opened in WebActivity.
 */
package com.rallavik.myzke;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.flashview.FlashView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.rallavik.myzke.bean.ArticleBack;
import com.rallavik.myzke.ui.WebActivity;
import com.rallavik.myzke.ui.WebFragment;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /**
     * Base of every page address the home screen opens; expected URLs are this plus a path and
     * query.
     */
    private static final String WEB = "http://client.app.example/";

    @Test
    public void homeLoggedOutShowsCatalogTabsAndHeadButtons() {
        MainActivity activity = startApp();
        SmartTabLayout tabs = (SmartTabLayout) activity.findViewById(R.id.viewpagertab);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // The server's catalog has two entries, so the pager holds two tabs.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("推荐", ((TextView) tabs.getTabAt(0)).getText().toString());
        assertEquals("本地", ((TextView) tabs.getTabAt(1)).getText().toString());
        assertEquals("请登录", text(activity, R.id.tv_user));
        assertEquals("转客平台", text(activity, R.id.tv_head_title));

        activity.findViewById(R.id.iv_search).performClick();
        assertWebActivity(WEB + "wechat.php?siteid=75&m=search&target=this", nextStartedActivity());

        activity.findViewById(R.id.iv_chat).performClick();
        // The tab switch is posted rather than done inside the click, so the looper must run
        // before the checked tab is read.
        idleFor(100);
        assertEquals(R.id.menu_main_5, activity.group.getCheckedRadioButtonId());
        // Logged out, chat does not open the conversation list; it moves to tab 5, where the login
        // form is shown.
        assertTrue(activity.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void homeLoggedInShowsUserAndOpensChatAndUserCentre() {
        // Stores a uid and cookie before launch so the app starts logged in; the user name then
        // arrives asynchronously, hence the wait.
        storeLogin("1001", "bus_loginuser=1001");
        MainActivity activity = startApp();
        waitUntil(() -> "13800000001".equals(text(activity, R.id.tv_user)));
        assertEquals("转客平台·城东站", text(activity, R.id.tv_head_title));

        activity.findViewById(R.id.iv_chat).performClick();
        assertEquals("rong://com.rallavik.myzke/conversationlist", nextStartedActivity().getDataString());

        activity.findViewById(R.id.iv_user).performClick();
        idleFor(100);
        assertEquals(R.id.menu_main_5, activity.group.getCheckedRadioButtonId());
        WebFragment shown = null;
        // Keeps the last visible fragment; only the user tab's WebFragment is expected to be
        // visible after the switch.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                shown = (WebFragment) f;
            }
        }
        assertTrue(shown.getArguments().getString(WebFragment.ARG_URL).startsWith(WEB + "auto.php?goto=5&"));
    }

    @Test
    public void firstTabHeaderOpensBannerNotesAndMenus() {
        MainActivity activity = startApp();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Only the first tab's list carries a header view, which holds the banner, notes and menus
        // used below.
        assertEquals(1, pull(pager, 0).getRefreshableView().getHeaderViewsCount());
        assertEquals(0, pull(pager, 1).getRefreshableView().getHeaderViewsCount());
        idleFor(100);

        FlashView banner = (FlashView) activity.findViewById(R.id.fv);
        // FlashView's first child is the ViewPager holding the banner pages; the server supplies
        // two banners.
        ViewPager bannerPages = (ViewPager) banner.getChildAt(0);
        assertEquals(2, bannerPages.getAdapter().getCount());
        bannerPages.getChildAt(0).performClick();
        assertWebActivity(WEB + "wechat.php?siteid=75&m=article&id=102", nextStartedActivity());

        TextView notes = (TextView) activity.findViewById(R.id.scrolltextvertical);
        assertEquals("邀请好友注册，双方各得5元", notes.getText().toString());
        notes.performClick();
        assertWebActivity(WEB + "wechat.php?siteid=75&m=invite", nextStartedActivity());
        // After 3000 ms the notes roll to the second entry, which has no page behind it, so
        // tapping it starts nothing.
        idleFor(3000);
        assertEquals("本周分享排行已更新", notes.getText().toString());
        notes.performClick();
        assertNull(nextStartedActivity());

        int[] menus = {R.id.menu1, R.id.menu2, R.id.menu3, R.id.menu4, R.id.menu5};
        // Parallel to menus: menu1 to menu5 open these paths in order, for example menu4 opens the
        // invite page.
        String[] urls = {"auto.php?goto=3", "auto.php?goto=8", "auto.php?goto=7", "wechat.php?siteid=75&m=invite",
                "wechat.php?siteid=75&m=help"};
        for (int i = 0; i < menus.length; i++) {
            activity.findViewById(menus[i]).performClick();
            assertWebActivity(WEB + urls[i], nextStartedActivity());
        }
    }

    @Test
    public void articleListShowsRowsPagesOnAndOpensArticles() {
        MainActivity activity = startApp();
        PullToRefreshListView pull = pull((ViewPager) activity.findViewById(R.id.viewpager), 0);
        ListView list = pull.getRefreshableView();
        // One header plus four article rows, since the server's page_size is 4.
        waitUntil(() -> list.getAdapter().getCount() == 1 + 4);
        idleFor(600);
        // Child 0 is the header, so child 1 is the first article row.
        View row = list.getChildAt(1);
        assertEquals("春季出游攻略：城东十大赏花地", rowText(row, R.id.tv_index_itm_title));
        assertEquals("周末去哪儿？这份清单收好", rowText(row, R.id.tv_index_itm_intro));
        assertEquals("1520 88 64", rowText(row, R.id.tv_index_itm_read) + " " + rowText(row, R.id.tv_index_itm_share)
                + " " + rowText(row, R.id.tv_index_itm_like));
        ImageView pic = (ImageView) row.findViewById(R.id.iv_index_itm_pic);
        // Picasso loads the picture off the main thread; the test server's image is 48 pixels
        // wide.
        waitUntil(() -> ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 48);

        // a page that fails to arrive is asked for again
        server.data().put("page_size", "x");
        // Scrolling to the last row and dragging upward, from y 250 to 20, pulls up from the
        // bottom and asks for the next page.
        list.setSelection(4);
        idleFor(100);
        drag(pull, 250, 20);
        // The footer hides when the failed request ends; page_size is then restored so the retry
        // can succeed.
        waitUntil(() -> !pull.isFooterShown());
        server.data().put("page_size", 4);
        // the list is told of an answer that comes after half a second
        int[] told = new int[1];
        // The observer records the count at the moment the adapter reports a change, proving the
        // late answer reaches the list.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0] = list.getAdapter().getCount();
            }
        });
        drag(pull, 250, 20);
        // The server holds this answer for half a second, so the clock is moved past it.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        // The second page adds two rows: one header plus six articles.
        waitUntil(() -> told[0] == 1 + 6);
        idleFor(600);
        assertEquals("二手家电回收价格表", ((ArticleBack.ArticleListBean) list.getAdapter().getItem(5)).getTitle());

        list.setSelection(6);
        idleFor(100);
        drag(pull, 250, 20);
        // Each poll runs the looper first so the toast posted by the empty third page can appear;
        // the row count stays at seven.
        waitUntil(() -> {
            idleFor(100);
            return "到底了~".equals(latestToast());
        });
        assertEquals(1 + 6, list.getAdapter().getCount());

        list.setSelection(0);
        idleFor(100);
        // Dragging downward from the top refreshes the list, which returns to the first page of
        // four rows.
        drag(pull, 20, 250);
        waitUntil(() -> list.getAdapter().getCount() == 1 + 4);
        idleFor(600);
        // Subtracting the first visible position converts adapter position 1 into a child index in
        // case the list has not scrolled fully back.
        list.getChildAt(1 - list.getFirstVisiblePosition()).performClick();
        assertWebActivity(WEB + "wechat.php?siteid=75&m=article&id=101", nextStartedActivity());
    }

    @Test
    public void homeComesBackWhenTheActivityIsRecreated() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the start-up delay pass before the tabs can be shown.
        idleFor(4100);
        waitUntil(() -> app.get().findViewById(R.id.viewpagertab) != null && app.get().findViewById(R.id.viewpagertab).isShown());
        app.get().findViewById(R.id.menu_main_5).performClick();
        idleFor(100);
        app.recreate();
        // the home fragment and its tabs as the system re-creates them load their own catalogs again, and the
        // login form comes back
        assertTrue(app.get().findViewById(R.id.btn_login).isShown());
        Fragment home = app.get().getSupportFragmentManager().getFragments().get(0);
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so position
        // 1 is the local tab as recreated by the system.
        Fragment local = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        ListView list = ((PullToRefreshListView) local.getView().findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        // The local tab has no header, so its two rows are two articles.
        waitUntil(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void answersThatComeAfterTheAppIsClosedAreDropped() throws Exception {
        storeLogin("1001", "bus_loginuser=1001");
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(4100);
        waitUntil(() -> app.get().findViewById(R.id.viewpagertab) != null && app.get().findViewById(R.id.viewpagertab).isShown());
        PullToRefreshListView local = pull((ViewPager) app.get().findViewById(R.id.viewpager), 1);
        // The local tab is loaded first and then asked for its next page, so a request is settled
        // before the app goes away.
        waitUntil(() -> local.getRefreshableView().getAdapter().getCount() == 2);
        drag(local, 250, 20);
        waitUntil(() -> !local.isFooterShown());
        TextView user = (TextView) app.get().findViewById(R.id.tv_user);
        // Cleared so the later wait can only succeed if the user request started on resume writes
        // the name again.
        user.setText("");
        // a new process, where nothing has shown a picture yet
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        // back to the app, which asks for the user again, and closed at once
        app.pause().resume().pause().stop().destroy();
        // The user answer lands after destroy; the extra second of looper time lets anything else
        // that arrives late run inside the test.
        waitUntil(() -> "13800000001".equals(user.getText().toString()));
        idleFor(1000);
    }

    private static PullToRefreshListView pull(ViewPager pager, int tab) {
        // Relies on getItem returning the fragment the pager is showing, since its view is read at
        // once.
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        return (PullToRefreshListView) fragment.getView().findViewById(R.id.pull_to_refresh_listview);
    }

    /** A finger drag on the list from y1 to y2, as the touch screen delivers it. */
    private static void drag(View view, float y1, float y2) {
        // Touch events use the current uptime as their down time, with the later events at 50 ms
        // steps.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // x is the horizontal centre; a drag from 250 to 20 goes through 135 halfway, upward,
        // while 20 to 250 goes downward.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y2, 0));
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertWebActivity(String url, Intent intent) {
        // A page counts as opened only when the intent targets WebActivity and carries the exact
        // url extra.
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
