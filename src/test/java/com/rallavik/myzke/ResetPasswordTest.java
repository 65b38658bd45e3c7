/*
 * Tests the password-reset form ForgetActivity, whose rows are phone (layout_a), SMS code
 * (layout_b) and the new password twice (layout_c, layout_d). btn_enter asks for a code and
 * btn_save submits. The first test opens the form from the main page for a result, resets the
 * password of phone 13800000002 with the code the test server issued, and hands the result back so
 * MainActivity logs in as uid 1002. The second test walks the form's own checks in order and then
 * three answers from the server: an unknown phone, a code sent, and a wrong code.
 */
package com.rallavik.myzke;

import android.widget.Button;

import com.cc.android.util.SharedPrefUtils;
import com.rallavik.myzke.activity.ForgetActivity;
import com.rallavik.myzke.base.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResetPasswordTest extends AppTestBase {

    @Test
    public void goodFormResetsAndLogsIn() {
        MainActivity main = startApp();
        main.findViewById(R.id.menu_main_5).performClick();
        idleFor(100);
        main.findViewById(R.id.btn_forget).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, started.intent).setup().get();

        rowEdit(forget, R.id.layout_a).setText("13800000002");
        Button send = (Button) forget.findViewById(R.id.btn_enter);
        send.performClick();
        waitUntil(() -> "验证码已发送".equals(latestToast()));
        // Unlike the register form's label, this button reads 59秒后可再次发送 (can resend after 59
        // seconds), checked once the sent toast has shown.
        assertEquals("59秒后可再次发送", send.getText().toString());
        assertFalse(send.isClickable());

        rowEdit(forget, R.id.layout_b).setText(server.smsCode("13800000002"));
        rowEdit(forget, R.id.layout_c).setText("new-pass-7");
        rowEdit(forget, R.id.layout_d).setText("new-pass-7");
        forget.findViewById(R.id.btn_save).performClick();
        waitUntil(forget::isFinishing);
        assertEquals("密码修改成功", latestToast());
        shadowOf(main).receiveResult(started.intent, shadowOf(forget).getResultCode(),
                shadowOf(forget).getResultIntent());
        // Login follows the result's arrival at MainActivity, and the token's prefix is the uid.
        waitUntil(() -> App.token.startsWith("1002:"));
        assertTrue(App.isDenglu);
        assertEquals("1002", SharedPrefUtils.getString(main, "uid", ""));
    }

    @Test
    public void fieldChecksAndServerRefusals() {
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        Button save = (Button) forget.findViewById(R.id.btn_save);
        Button send = (Button) forget.findViewById(R.id.btn_enter);
        // The checks run in order: empty phone, a 7-digit phone (refused by save and send alike),
        // empty code, a 2-digit code, then a well-formed code with none requested.
        assertEquals("手机号不能为空", clickForToast(save));
        rowEdit(forget, R.id.layout_a).setText("1380000");
        assertEquals("请输入正确的手机号", clickForToast(save));
        assertEquals("请输入正确的手机号", clickForToast(send));
        rowEdit(forget, R.id.layout_a).setText("13900000009");
        assertEquals("验证码不能为空", clickForToast(save));
        rowEdit(forget, R.id.layout_b).setText("12");
        assertEquals("请输入正确的验证码", clickForToast(save));
        rowEdit(forget, R.id.layout_b).setText("1234");
        assertEquals("请获取验证码", clickForToast(save));

        // an unknown phone gets no code: the server's message, no count-down
        send.performClick();
        waitUntil(() -> "该手机号未注册".equals(latestToast()));
        // The button stays clickable because no count-down started.
        assertTrue(send.isClickable());

        rowEdit(forget, R.id.layout_a).setText("13800000001");
        send.performClick();
        waitUntil(() -> "验证码已发送".equals(latestToast()));
        // The password checks come only after a code was sent: mismatched entries first, then
        // matching entries of 5 characters where 6 is the least.
        rowEdit(forget, R.id.layout_c).setText("abc123");
        rowEdit(forget, R.id.layout_d).setText("abc124");
        assertEquals("两次密码不一致", clickForToast(save));
        rowEdit(forget, R.id.layout_c).setText("abc12");
        rowEdit(forget, R.id.layout_d).setText("abc12");
        assertEquals("密码长度不能小于6位", clickForToast(save));

        // a wrong code: the server refuses and the form stays
        String code = server.smsCode("13800000001");
        // The entry must differ from the issued code, so 1111 is used if the issued code happens
        // to be 0000; the entry is always wrong.
        rowEdit(forget, R.id.layout_b).setText(code.equals("0000") ? "1111" : "0000");
        rowEdit(forget, R.id.layout_c).setText("abc123");
        rowEdit(forget, R.id.layout_d).setText("abc123");
        save.performClick();
        waitUntil(() -> "验证码错误".equals(latestToast()));
        // After the refusal the form stays open with its fields intact.
        assertFalse(forget.isFinishing());
    }
}
