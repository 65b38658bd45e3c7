/*
 * Checks how MainActivity chooses tabs and pages: taps on the bottom tabs, onNewIntent with
 * KEY_ACTION for a tab or a new web page, and the RightMenuDialog shown over a WebActivity. A page
 * is identified by the URL the visible WebFragment last loaded, read through shownPageUrl, or by
 * the url extra of the next started activity.
 */
package com.rallavik.myzke;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.rallavik.myzke.ui.RightMenuDialog;
import com.rallavik.myzke.ui.WebActivity;
import com.rallavik.myzke.ui.WebFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTestBase {

    @Test
    public void tabsShowTheirPagesAndIntentsPickTabOrPage() {
        MainActivity activity = startApp();
        // Pairs of tab button and goto number: tab 2 loads goto 3, tab 3 loads goto 8 and tab 4
        // loads goto 7.
        int[][] tabs = { { R.id.menu_main_2, 3 }, { R.id.menu_main_3, 8 }, { R.id.menu_main_4, 7 } };
        for (int[] tab : tabs) {
            activity.findViewById(tab[0]).performClick();
            idleFor(100);
            String url = shownPageUrl(activity);
            assertTrue(url, url.startsWith(Constants.BASE_URL + "auto.php?goto=" + tab[1] + "&verison=1.0&deviceid="));
            // Each tab URL ends with the client type and x and y values of 0.0.
            assertTrue(url, url.endsWith("&client_type=android&x=0.0&y=0.0"));
        }
        activity.findViewById(R.id.menu_main_5).performClick();
        idleFor(100);
        // Tab 5 shows the login form rather than a web page while logged out.
        assertTrue(activity.findViewById(R.id.btn_login).isShown());

        activity.onNewIntent(new Intent().putExtra(MainActivity.KEY_ACTION, 3));
        idleFor(100);
        // Action 3 checks the third tab, which loads goto 8 as in the table above.
        assertTrue(((RadioButton) activity.findViewById(R.id.menu_main_3)).isChecked());
        assertTrue(shownPageUrl(activity).contains("auto.php?goto=8&"));

        String page = Constants.BASE_URL + "wechat.php?siteid=75&m=help";
        activity.onNewIntent(new Intent().putExtra(MainActivity.KEY_ACTION, MainActivity.EXTRA_NEW_WEBVIEW)
                .putExtra(MainActivity.KEY_DATA, page));
        // The new page is opened after a delay, so the looper runs 300 ms before the started
        // activity is read.
        idleFor(300);
        Intent opened = nextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        // The page URL is passed on with HttpProxy.getOtherParams() appended after an ampersand.
        assertEquals(page + "&" + HttpProxy.getOtherParams(), opened.getStringExtra("url"));
    }

    @Test
    public void rightMenuOpensTheTabsAndTheShopCentre() {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", HttpProxy.getMainBaseUrl(3))).setup().get();
        RightMenuDialog menu = new RightMenuDialog();
        // The same dialog object is shown six times, each time with six items, and each click must
        // dismiss it.
        for (int i = 0; i < 6; i++) {
            menu.show(activity);
            ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.rightmenu_listview);
            assertEquals(6, items.getAdapter().getCount());
            // The row view comes from the adapter because the list is not laid out on screen.
            items.performItemClick(items.getAdapter().getView(i, null, items), i, 0);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            Intent opened = nextStartedActivity();
            // Items 0 to 4 open MainActivity with KEY_ACTION i + 1, so item 0 asks for tab 1; item
            // 5 opens the goto 7 page in WebActivity.
            if (i < 5) {
                assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(i + 1, opened.getIntExtra(MainActivity.KEY_ACTION, 0));
            } else {
                assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(HttpProxy.getMainBaseUrl(7), opened.getStringExtra("url"));
            }
        }
    }

    /** The URL last loaded by the web page shown in the activity. */
    static String shownPageUrl(FragmentActivity activity) {
        // Returns the URL of the first visible WebFragment, or null when no web page is visible,
        // such as on the login tab.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebFragment && f.isVisible()) {
                PullToRefreshWebView web = (PullToRefreshWebView) f.getView().findViewById(R.id.pull_to_refresh_webview);
                return shadowOf(web.getRefreshableView()).getLastLoadedUrl();
            }
        }
        return null;
    }
}
