/*
 * Exercises the head bar that web pages drive, using Robolectric. Each test opens an article page
 * or the main screen, feeds the bar its settings through initHeadBar or initHeadBarJson, then
 * reads which buttons are visible and taps them. shown turns the visible buttons into one short
 * word list, so a single assertion covers the whole bar. Taps are judged by what they leave
 * behind: the WebView's last loaded URL, the next started activity, the checked tab, or whether
 * the activity is finishing.
 */
package com.rallavik.myzke;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallavik.myzke.ui.WebActivity;

import org.junit.Test;

import static com.rallavik.myzke.WebPageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HeadBarTest extends AppTestBase {

    /**
     * Every head bar button, in the order shown() reports them, so reordering this array changes
     * every expected string such as "return share fav".
     */
    private static final int[] BUTTONS = {R.id.page_head_return, R.id.page_head_user, R.id.page_head_code,
            R.id.page_head_chat, R.id.page_head_search, R.id.page_head_task, R.id.page_head_shop, R.id.page_head_add,
            R.id.page_head_share, R.id.page_head_fav};

    /** The ids of the head bar's buttons that are shown. */
    private static String shown(Activity activity) {
        // Collects the visible buttons in array order, joined by single spaces; the result is an
        // empty string when none are visible.
        StringBuilder ids = new StringBuilder();
        for (int id : BUTTONS) {
            if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
                // Entry names all start with the ten characters page_head_, so substring(10) keeps
                // only the tail, for example page_head_return becomes return.
                ids.append(activity.getResources().getResourceEntryName(id).substring(10)).append(' ');
            }
        }
        return ids.toString().trim();
    }

    private static int star(Activity activity) {
        // Robolectric's drawable shadow records the resource id the drawable was created from,
        // which is how the two star images are told apart.
        return shadowOf(((ImageView) activity.findViewById(R.id.page_head_fav)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void articleHeadBarShowsItsButtons() {
        WebActivity page = openPage(ARTICLE);
        WebView view = webView(page);
        // Finishing the page by hand makes the activity ask the page for its head_bar content
        // through a javascript: call to onHeadBarInit, which the next line checks; initHeadBar
        // then supplies the page's answer.
        shadowOf(view).getWebViewClient().onPageFinished(view, ARTICLE);
        assertEquals("javascript:window.HeadBar.onHeadBarInit(document.getElementById('head_bar').content)",
                shadowOf(view).getLastLoadedUrl());
        initHeadBar(page, ARTICLE);
        assertEquals("return share fav", shown(page));
        assertEquals("春季出游攻略：城东十大赏花地", ((TextView) page.findViewById(R.id.page_head_title)).getText().toString());

        View fav = page.findViewById(R.id.page_head_fav);
        assertEquals(R.drawable.ccb_head_star2_sel, star(page));
        // Each tap toggles: the first runs add_fav in the page and switches to the other star, the
        // second runs cancel_fav and switches back.
        fav.performClick();
        assertEquals("javascript:add_fav()", shadowOf(view).getLastLoadedUrl());
        assertEquals(R.drawable.ccb_head_star_sel, star(page));
        fav.performClick();
        assertEquals("javascript:cancel_fav()", shadowOf(view).getLastLoadedUrl());
        assertEquals(R.drawable.ccb_head_star2_sel, star(page));

        page.findViewById(R.id.page_head_return).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void eachButtonKindActs() {
        MainActivity main = startApp();
        main.group.check(R.id.menu_main_2);
        // The tab's web page is built asynchronously, so the bar is only initialised once its
        // pull-to-refresh web view exists.
        waitUntil(() -> main.findViewById(R.id.pull_to_refresh_webview) != null);
        initHeadBar(main, TASKS);
        assertEquals("user code chat search task", shown(main));
        TextView name = (TextView) main.findViewById(R.id.page_head_username);
        assertEquals("请登录", name.getText().toString());
        assertEquals("任务", ((TextView) main.findViewById(R.id.page_head_title)).getText().toString());

        main.findViewById(R.id.page_head_search).performClick();
        assertEquals(HOST + "wechat.php?siteid=75&m=search&target=this", nextStartedActivity().getStringExtra("url"));
        main.findViewById(R.id.page_head_chat).performClick();
        assertEquals("rong://com.rallavik.myzke/conversationlist", nextStartedActivity().getDataString());
        main.findViewById(R.id.page_head_code).performClick();
        // Unlike search and chat, the code button starts its scanner for a result, so it is read
        // from the for-result queue.
        assertEquals("android.intent.action.BARCODE_SCAN", shadowOf(main).getNextStartedActivityForResult().intent
                .getAction());
        main.findViewById(R.id.page_head_user).performClick();
        assertEquals(R.id.menu_main_5, main.group.getCheckedRadioButtonId());

        main.group.check(R.id.menu_main_2);
        // t_user is a JSON string nested inside the JSON, hence the doubled escaping; with only
        // these keys and empty task and fav values, the bar keeps just the user button.
        initHeadBarJson(main, "{\"t_user\":\"{\\\"user_name\\\":\\\"13800000001\\\",\\\"pic_url\\\":"
                + "\\\"http://img01.app.example/pic/avatar/1001.jpg\\\"}\",\"t_right_url_task\":\"\",\"t_fav\":\"\","
                + "\"t_center_title\":\"圈子\"}");
        assertEquals("user", shown(main));
        assertEquals("13800000001", name.getText().toString());
        assertEquals("圈子", ((TextView) main.findViewById(R.id.page_head_title)).getText().toString());
    }

    @Test
    public void userButtonInAPageOfItsOwnOpensTheUserTab() {
        WebActivity page = openPage(ARTICLE);
        webView(page);
        initHeadBarJson(page, "{\"t_user\":\"{\\\"user_name\\\":\\\"\\\"}\"}");
        page.findViewById(R.id.page_head_user).performClick();
        // Away from MainActivity the user button cannot check a tab, so it starts an activity that
        // carries action 5 instead.
        assertEquals(5, nextStartedActivity().getIntExtra(MainActivity.KEY_ACTION, 0));
    }
}
