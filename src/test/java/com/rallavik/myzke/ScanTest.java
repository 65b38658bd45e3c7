/*
 * Tests the QR-scan flows. The scan icon on the main page, a page's runCode link and the
 * invite-code row of the register form each start a scanner for a result with request code 132,
 * and the result's content extra decides what follows. A link opens in a new WebActivity, plain
 * text shows in a dialog titled 扫描结果 (scan result), and on the register form a link's invcode
 * parameter fills the invite-code field. answer builds a scanner result directly, while scan runs
 * the real CaptureActivity on synthetic camera frames, so that decoding is covered too.
 */
package com.rallavik.myzke;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rallavik.myzke.activity.CaptureActivity;
import com.rallavik.myzke.activity.ZhuceActivity;
import com.rallavik.myzke.ui.WebActivity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTestBase {

    private static final int SIZE = 240;

    @Test
    public void homeScanOpensScannedLink() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.iv_code).performClick();
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(132, request.requestCode);
        String link = "http://client.app.example/wechat.php?siteid=75&m=invite";
        // A link comes back with RESULT_OK and opens a WebActivity rather than a dialog.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, scan(request.intent, link));
        assertEquals(link, started(WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void scannedTextInMainAndPages() {
        MainActivity main = startApp();
        main.findViewById(R.id.iv_code).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, answer("ZK7501"));
        assertResultDialog("ZK7501");

        // a page's runCode link starts the scanner for its WebActivity
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", "http://client.app.example/auto.php?goto=3")).setup().get();
        WebView web = webView(page);
        String runCode = "myzke://" + Base64.getEncoder().encodeToString(
                "{\"op\":\"runCode\",\"param\":{}}".getBytes(StandardCharsets.UTF_8));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, runCode));
        request = shadowOf(page).getNextStartedActivityForResult().intent;
        // Text with a space and non-ASCII characters is shown in the dialog exactly as scanned.
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, answer("会员卡 0042"));
        assertResultDialog("会员卡 0042");
        // The same link starts a second scan; an https result also opens a new page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, runCode);
        request = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, answer("https://pay.app.example/x"));
        assertEquals("https://pay.app.example/x", started(WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void registerScanFillsInviteCode() throws Exception {
        ZhuceActivity zhuce = Robolectric.buildActivity(ZhuceActivity.class).setup().get();
        // In the invite-code row, ll_btn starts the scanner instead of sending anything.
        zhuce.findViewById(R.id.layout_a).findViewById(R.id.ll_btn).performClick();
        IntentForResult request = shadowOf(zhuce).getNextStartedActivityForResult();
        assertEquals(132, request.requestCode);
        shadowOf(zhuce).receiveResult(request.intent, Activity.RESULT_OK,
                scan(request.intent, "http://client.app.example/wechat.php?siteid=75&m=reg&invcode=ZK7502"));
        EditText code = (EditText) zhuce.findViewById(R.id.layout_a).findViewById(R.id.ll_edt);
        // Only the invcode query parameter, ZK7502, lands in the field.
        assertEquals("ZK7502", code.getText().toString());

        zhuce.findViewById(R.id.layout_a).findViewById(R.id.ll_btn).performClick();
        request = shadowOf(zhuce).getNextStartedActivityForResult();
        // A link without invcode is refused with 无法识别该二维码 (cannot recognise this QR code) and
        // leaves the earlier code in place.
        shadowOf(zhuce).receiveResult(request.intent, Activity.RESULT_OK, answer("http://client.app.example/"));
        assertEquals("无法识别该二维码", latestToast());
        assertEquals("ZK7502", code.getText().toString());
    }

    /** Runs the scanner the request names with the camera showing a blank frame, then a QR code of text. */
    private static Intent scan(Intent request, String text) throws Exception {
        // The request is resolved to CaptureActivity before it is built, so the test follows the
        // Intent the caller made.
        assertEquals(CaptureActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(request, 0).activityInfo.name);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, new Intent(request)).setup().get();
        // Reads the activity's private camera field and sets the preview size to SIZE by SIZE, so
        // the frames below match the size the scanner reads from.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(SIZE, SIZE);
        camera.setParameters(parameters);

        // A frame in the NV21 layout, Android's default preview format: a SIZE*SIZE luminance
        // plane plus half as many chroma bytes, 240*240*3/2 = 86400 bytes.
        byte[] frame = new byte[SIZE * SIZE * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        // An all-white frame holds no code, so the scanner must keep running; a clone is passed so
        // the buffer can be reused for the next frame.
        shadowOf(camera).invokePreviewCallback(frame.clone());
        assertFalse(capture.isFinishing());

        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Only the luminance plane is written, with dark modules as 0 and light ones as
                // 0xff; the chroma bytes keep the fill value.
                frame[y * SIZE + x] = qr.get(x, y) ? 0 : (byte) 0xff;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // A decoded frame finishes the scanner with RESULT_OK, and its result Intent is what the
        // caller receives.
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        return shadowOf(capture).getResultIntent();
    }

    private static Intent answer(String content) {
        return new Intent().putExtra("content", content);
    }

    private static void assertResultDialog(String content) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("扫描结果", shadowOf(dialog).getTitle().toString());
        assertEquals(content, shadowOf(dialog).getMessage().toString());
        // The dialog is dismissed after the checks, so a later check fails on isShowing if no new
        // dialog appears.
        dialog.dismiss();
    }

    private static Intent started(Class<?> activity) {
        // Drains the started activities in order, skipping those of other classes or with no
        // component, and fails once the queue is empty.
        for (Intent intent = nextStartedActivity(); intent != null; intent = nextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        throw new AssertionError(activity.getSimpleName() + " not started");
    }
}
