/*
 * Tests the registration form ZhuceActivity, whose row layouts layout_a to layout_d hold the
 * invite code, password, phone and SMS code, each with an edit field reached through rowEdit. The
 * phone row also holds the send-code button ll_btn. The first test opens the form for a result
 * from the main page's menu tab and fills it with the code the test server issued for the phone.
 * It then feeds the form's result back to MainActivity, which logs the new user in. The second
 * test walks the form's own checks in the order it applies them, then a 60 s count-down and a
 * refusal from the server.
 */
package com.rallavik.myzke;

import android.widget.Button;

import com.cc.android.util.SharedPrefUtils;
import com.rallavik.myzke.activity.ZhuceActivity;
import com.rallavik.myzke.base.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestBase {

    @Test
    public void goodFormRegistersAndLogsIn() {
        MainActivity main = startApp();
        main.findViewById(R.id.menu_main_5).performClick();
        // The idle lets the tab's content show before btn_zhuce is looked up.
        idleFor(100);
        main.findViewById(R.id.btn_zhuce).performClick();
        // The Intent is kept so that the form's result can be handed back to MainActivity once the
        // form finishes.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ZhuceActivity zhuce = Robolectric.buildActivity(ZhuceActivity.class, started.intent).setup().get();

        rowEdit(zhuce, R.id.layout_a).setText("ZK7502");
        rowEdit(zhuce, R.id.layout_b).setText("pass1234");
        rowEdit(zhuce, R.id.layout_c).setText("13900000003");
        Button send = (Button) zhuce.findViewById(R.id.layout_c).findViewById(R.id.ll_btn);
        send.performClick();
        // The send button becomes a count-down label: 59秒 (59 seconds) is its first tick after the
        // code is sent, and it stays unclickable while it counts.
        waitUntil(() -> "59秒".equals(send.getText().toString()));
        assertEquals("验证码已发送", latestToast());
        assertFalse(send.isClickable());

        // server.smsCode reads the code the test server issued for this phone, so the form passes
        // the server's check.
        rowEdit(zhuce, R.id.layout_d).setText(server.smsCode("13900000003"));
        zhuce.findViewById(R.id.btn_zhuce).performClick();
        waitUntil(zhuce::isFinishing);
        assertEquals("注册成功", latestToast());
        // Robolectric does not deliver an activity result by itself, so receiveResult plays it;
        // MainActivity then logs in, and the token begins with the new uid 1003 and a colon.
        shadowOf(main).receiveResult(started.intent, shadowOf(zhuce).getResultCode(),
                shadowOf(zhuce).getResultIntent());
        waitUntil(() -> App.token.startsWith("1003:"));
        assertTrue(App.isDenglu);
        assertEquals("1003", SharedPrefUtils.getString(main, "uid", ""));
    }

    @Test
    public void fieldChecksCountDownAndServerRefusal() {
        // Built without an Intent, the form runs alone, with no parent to receive its result.
        ZhuceActivity zhuce = Robolectric.buildActivity(ZhuceActivity.class).setup().get();
        Button register = (Button) zhuce.findViewById(R.id.btn_zhuce);
        Button send = (Button) zhuce.findViewById(R.id.layout_c).findViewById(R.id.ll_btn);
        // The form stops at the first bad field, so each click after filling one more field yields
        // the next message: no invite code, no password, a password of 5 characters where 6 is the
        // least, no phone, a 7-digit phone, no code, a 2-digit code, and a well-formed 1234 with
        // no code ever requested.
        assertEquals("请输入邀请码", clickForToast(register));
        rowEdit(zhuce, R.id.layout_a).setText("ZK7501");
        assertEquals("请输入登陆密码", clickForToast(register));
        rowEdit(zhuce, R.id.layout_b).setText("12345");
        assertEquals("登陆密码最短为6位", clickForToast(register));
        rowEdit(zhuce, R.id.layout_b).setText("123456");
        assertEquals("请输入手机号", clickForToast(register));
        rowEdit(zhuce, R.id.layout_c).setText("1390000");
        assertEquals("请输入正确的手机号", clickForToast(register));
        // The send button applies the same phone check before it asks the server for anything.
        assertEquals("请输入正确的手机号", clickForToast(send));
        rowEdit(zhuce, R.id.layout_c).setText("13800000001");
        assertEquals("请输入验证码", clickForToast(register));
        rowEdit(zhuce, R.id.layout_d).setText("12");
        assertEquals("请输入正确的验证码", clickForToast(register));
        rowEdit(zhuce, R.id.layout_d).setText("1234");
        assertEquals("请获取验证码", clickForToast(register));

        // a code for a phone already registered: it counts down 60 s, then the server refuses the form
        send.performClick();
        waitUntil(() -> "59秒".equals(send.getText().toString()));
        // After 58 s of idling past the 59 tick the label is still counting; 3 s more passes the
        // full 60 s and restores the button's text and clickability.
        idleFor(58000);
        assertTrue(send.getText().toString().endsWith("秒"));
        idleFor(3000);
        assertEquals("免费获取验证码", send.getText().toString());
        assertTrue(send.isClickable());
        // Even with the right code the server refuses, because this phone is already registered,
        // and the form stays open.
        rowEdit(zhuce, R.id.layout_d).setText(server.smsCode("13800000001"));
        register.performClick();
        waitUntil(() -> "该手机号已注册".equals(latestToast()));
        assertFalse(zhuce.isFinishing());
    }
}
