/*
 * Tests a page's share board and its image upload. board opens the board from the page head and
 * reports its entries by their text, tapping one if asked. The tests shape that list through the
 * static Constants switches and through initHeadBar for a given page URL. They check the started
 * Intents, the clipboard and the article's share_num on the test server. The upload tests follow a
 * myzke runUploadImage link through the pick-or-capture dialog to the server, whose answer the
 * page receives as a javascript: URL; HOST, ARTICLE, myzke, openPage, initHeadBar, click and
 * webView come statically from WebPageTest.
 */
package com.rallavik.myzke;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallavik.myzke.ui.WebActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static com.rallavik.myzke.WebPageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShareAndUploadTest extends AppTestBase {

    private static final String INVITE = HOST + "wechat.php?siteid=75&m=invite";
    /**
     * A runUploadImage command that gives the upload address and the id, avatar, that the page's
     * answer refers back to.
     */
    private static final String UPLOAD = myzke("runUploadImage",
            "{\"url\":\"" + HOST + "upload.php\",\"retid\":\"avatar\"}");

    /** Opens the page's share board and taps the entry named tap, if there is one; the board's entries. */
    private static String board(Activity page, String tap) {
        page.findViewById(R.id.page_head_share).performClick();
        // The board is the first child of the latest dialog's content view, and each of its
        // children is one entry TextView.
        ViewGroup board = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
                .getChildAt(0);
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < board.getChildCount(); i++) {
            TextView entry = (TextView) board.getChildAt(i);
            entries.add(entry.getText().toString());
            // The tap happens inside the loop, so the whole list is still read; a null tap matches
            // no entry.
            if (entries.get(i).equals(tap)) {
                entry.performClick();
            }
        }
        return entries.toString();
    }

    private int shares() {
        // Reads share_num of the first article in the first catalog of the server's data, the
        // counter that a finished share raises.
        return server.data().getJSONArray("catalogs").getJSONObject(0).getJSONArray("articles").getJSONObject(0)
                .getIntValue("share_num");
    }

    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap compressed at quality 80, used only for its size.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    @Test
    public void shareButtonCopiesAndShares() {
        // Installs a package com.tencent.mm with a launcher activity, so the app finds it present
        // and can start it.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(weChat);
        pm.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, main);

        WebActivity page = openPage(ARTICLE);
        initHeadBar(page, ARTICLE);
        // umeng_sharebutton_custom copies the article title, a space and its URL to the clipboard,
        // then launches the installed package.
        board(page, "umeng_sharebutton_custom");
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("春季出游攻略：城东十大赏花地 " + ARTICLE, clip.getText().toString());
        assertEquals("com.tencent.mm", nextStartedActivity().getComponent().getPackageName());

        board(page, "SMS");
        Intent sms = nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS body joins its text and the URL with no space, while the entry below joins them
        // with one.
        assertEquals("周末去哪儿？这份清单收好" + ARTICLE, sms.getStringExtra("sms_body"));
        // The counter reaches 89 after the SMS share and 90 after the next one, one step per
        // share.
        waitUntil(() -> shares() == 89);

        board(page, "WEIXIN");
        Intent sent = nextStartedActivity();
        // That share is an Intent aimed at the installed package, and it toasts 分享成功啦 (shared
        // successfully).
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("周末去哪儿？这份清单收好 " + ARTICLE, sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("分享成功啦", latestToast());
        waitUntil(() -> shares() == 90);
    }

    @Test
    public void boardShowsPlatformsOfConfigAndPage() {
        WebActivity page = openPage(INVITE);
        initHeadBar(page, INVITE);
        // An invite page lists both WEIXIN entries, SINA and SMS, with the copy entry always last;
        // turning Constants.sina off drops SINA, and turning Constants.weixin off also drops both
        // WEIXIN entries and SMS.
        assertEquals("[WEIXIN, WEIXIN_CIRCLE, SINA, SMS, umeng_sharebutton_custom]", board(page, null));
        Constants.sina = 0;
        assertEquals("[WEIXIN, WEIXIN_CIRCLE, SMS, umeng_sharebutton_custom]", board(page, null));
        Constants.weixin = 0;
        assertEquals("[umeng_sharebutton_custom]", board(page, null));
        initHeadBar(page, ARTICLE);
        // An article page's list differs under the same switches, and with both switches back on
        // it shows every platform.
        assertEquals("[QQ, SMS, umeng_sharebutton_custom]", board(page, null));
        Constants.weixin = Constants.sina = 1;
        assertEquals("[WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, SMS, umeng_sharebutton_custom]",
                board(page, null));
    }

    @Test
    public void pickedImageIsScaledAndUploaded() throws Exception {
        WebActivity page = openPage(HOST + "auto.php?goto=5");
        // The page's client takes the command link and shows a dialog to pick, capture or cancel.
        assertTrue(click(page, UPLOAD));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Picking closes the dialog and asks for content with ACTION_GET_CONTENT.
        dialog.findViewById(R.id.cropimage_btn_pick).performClick();
        assertFalse(dialog.isShowing());
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/media/42");
        // The content resolver serves a 2000 by 1500 JPEG for the picked URI.
        shadowOf(page.getContentResolver()).registerInputStreamSupplier(image,
                () -> new ByteArrayInputStream(jpeg(2000, 1500)));
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));

        waitUntil(() -> "上传图片成功".equals(latestToast()));
        String js = shadowOf(webView(page)).getLastLoadedUrl();
        // The answer is a javascript: call with avatar, status 0, 上传成功 (upload succeeded), a word
        // token and the uploaded image's URL, which the test then downloads.
        Matcher m = Pattern.compile("javascript:setUploadImage\\('avatar', 0, '上传成功', '\\w+', '(.+)'\\)").matcher(js);
        assertTrue(js, m.matches());
        BufferedImage uploaded = ImageIO.read(new URL(m.group(1)));
        // The 2000 by 1500 image arrives halved to 1000 by 750, keeping its 4:3 ratio.
        assertEquals(1000, uploaded.getWidth());
        assertEquals(750, uploaded.getHeight());
    }

    @Test
    public void uploadCancelAndFailure() throws Exception {
        WebActivity page = openPage(HOST + "auto.php?goto=5");
        assertTrue(click(page, UPLOAD));
        // Cancel closes the dialog and starts nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.cropimage_btn_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStartedActivity());

        assertTrue(click(page, UPLOAD));
        ShadowDialog.getLatestDialog().findViewById(R.id.cropimage_btn_capture).performClick();
        Intent capture = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture Intent names the file to write, and the test writes a 640 by 480 JPEG there
        // as a camera would.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(jpeg(640, 480));
        }
        // the server goes away; the proxy setting stays
        String port = System.getProperty("http.proxyPort");
        server.stop();
        // Pointing the proxy at the loopback on the old port sends the upload where nothing
        // listens any more, so it ends with 上传图片失败 (upload failed).
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", port);
        // The capture result carries no Intent; the page reads the file it named in the request.
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, null);
        waitUntil(() -> "上传图片失败".equals(latestToast()));
    }
}
