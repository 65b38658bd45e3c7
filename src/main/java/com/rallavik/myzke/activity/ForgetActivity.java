/*
 * Runs the forgot-password flow in two server calls. "Get code" sends the phone number to request
 * an SMS code. On success it saves the returned decode value and starts a 60-second countdown on
 * the button. "Save" checks every field locally and refuses to go on until a decode value exists.
 * It then sends the phone, new password, typed code and decode. On status 0 it hands the
 * ForgetBack to the caller through setResult and closes. Both requests serialize a bean to JSON
 * with fastjson, encrypt it with DES3, URL-encode it and send it as the input query parameter of
 * an xUtils GET.
 */
package com.rallavik.myzke.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cc.android.util.DES3;
import com.rallavik.myzke.Constants;
import com.rallavik.myzke.R;
import com.rallavik.myzke.base.BaseActivity;
import com.rallavik.myzke.bean.CommonBack;
import com.rallavik.myzke.bean.ForgetBack;
import com.rallavik.myzke.bean.ForgetUp;
import com.rallavik.myzke.bean.YzmUp;
import com.umeng.socialize.utils.Log;

import java.net.URLEncoder;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ForgetActivity extends BaseActivity {
    private EditText edtNumber;// 手机号码输入框
    private EditText edtYzm;// 验证码输入框
    private EditText edtPsw;// 新密码输入框
    private EditText edtPsw2;// 重复新密码输入框
    private Button btnEnter;// 获取验证码按钮
    private Button btnSave;// 保存按钮
    private Button btnBack;// 返回按钮

    private ImageView ivPsw;
    private ImageView ivNumber;
    private ImageView ivYzm;
    private ImageView ivPsw2;
    private ImageView ivReturn;

    private String phoneNumber;
    private String yzm;
    private String psw;
    private String psw2;
    /**
     * Action name sent with the password reset request (ForgetUp).
     */
    private String action = "forget";
    /**
     * Action name sent with the SMS code request (YzmUp).
     */
    private String smsAction = "mobile_code_forget";//忘记密码

    /**
     * The four input rows reuse one row layout, so each row holds its own ll_edt and ll_img ids.
     */
    private View viewA, viewB, viewC, viewD;
    /**
     * Stays empty until a code request returns status 0. Save refuses to submit while it is empty,
     * and the stored value is sent back to the server in ForgetUp.
     */
    private String decode = "";

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        // initView looks up views in this layout, so it must be set before initView runs.
        setContentView(R.layout.ccb_acty_forget);
    }

    @Override
    protected void initView() {
        // 获取各输入行布局
        viewA = findViewById(R.id.layout_a);
        viewB = findViewById(R.id.layout_b);
        viewC = findViewById(R.id.layout_c);
        viewD = findViewById(R.id.layout_d);

        // Lookups are scoped to each row view because all rows share the same child ids; an
        // activity-wide findViewById would return the first row every time.
        edtNumber = (EditText) viewA.findViewById(R.id.ll_edt);
        edtYzm = (EditText) viewB.findViewById(R.id.ll_edt);
        edtPsw = (EditText) viewC.findViewById(R.id.ll_edt);
        edtPsw2 = (EditText) viewD.findViewById(R.id.ll_edt);
        ivNumber = (ImageView) viewA.findViewById(R.id.ll_img);
        ivYzm = (ImageView) viewB.findViewById(R.id.ll_img);
        ivPsw = (ImageView) viewC.findViewById(R.id.ll_img);
        ivPsw2 = (ImageView) viewD.findViewById(R.id.ll_img);

        edtPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edtPsw2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edtPsw.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        edtPsw2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        edtYzm.setInputType(InputType.TYPE_CLASS_NUMBER);
        edtNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The 11 and 4 character caps match the exact lengths that onClick requires for the phone
        // number and the code.
        edtNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        edtYzm.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        ivReturn = (ImageView) findViewById(R.id.page_head_return);
        btnEnter = (Button) findViewById(R.id.btn_enter);
        btnSave = (Button) findViewById(R.id.btn_save);
        btnBack = (Button) findViewById(R.id.btn_back);
    }

    @Override
    protected void initData() {
        edtNumber.setHint("手机号");
        edtYzm.setHint("短信验证码");
        edtPsw.setHint("设置新密码6~32位");
        edtPsw2.setHint("重复新密码");
        ivNumber.setImageResource(R.drawable.ccb_ic_phone);
        ivYzm.setImageResource(R.drawable.ccb_ic_yzm);
        ivPsw.setImageResource(R.drawable.ccb_ic_psw);
        ivPsw2.setImageResource(R.drawable.ccb_ic_psw);
    }

    @Override
    protected void setListener() {
        // All four views route to this activity's onClick, which dispatches on the view id.
        btnEnter.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        ivReturn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_head_return:
                finish();
                break;
            case R.id.btn_enter:
                phoneNumber = edtNumber.getText().toString();
                // Only an exactly 11-character number sends a code request; for example,
                // "1380013800" (10 digits) shows the wrong-number toast.
                if (phoneNumber.length() == 11) {
                    phoneNumber = edtNumber.getText().toString();
                    if (!phoneNumber.equals("")) {

                        YzmUp yzmUp = new YzmUp(smsAction, Constants.Site_id, "android", phoneNumber);
                        try {
                            String jsonString = JSON.toJSONString(yzmUp);
                            // The payload goes JSON, then DES3, then URL encoding, because the
                            // ciphertext is placed in a query string. Any exception while building
                            // the request falls to the catch below.
                            String inputUrl = URLEncoder.encode(DES3.encode(jsonString), "UTF-8");
                            RequestParams params = new RequestParams("http://api.example/app_api.php?input=" + inputUrl);
                            x.http().get(params, new Callback.CommonCallback<String>() {
                                @Override
                                public void onCancelled(CancelledException arg0) {

                                }

                                @Override
                                public void onError(Throwable arg0, boolean arg1) {
                                    Toast.makeText(ForgetActivity.this, "网络出了点小问题", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFinished() {

                                }

                                @Override
                                public void onSuccess(String result) {

                                    Log.i("TAG", result);
                                    CommonBack commonBack = JSON.parseObject(result, CommonBack.class);
                                    // Status 0 is the only case that starts the countdown and
                                    // stores decode. A nonzero status only shows the server's
                                    // message and leaves any earlier decode in place.
                                    if (commonBack.getStatus() == 0) {
                                        countDown();
                                        decode = commonBack.getDecode();

                                        Toast.makeText(ForgetActivity.this, commonBack.getMessage(), Toast.LENGTH_SHORT)
                                                .show();
                                    } else {

                                        Toast.makeText(ForgetActivity.this, commonBack.getMessage(), Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                }
                            });

                        } catch (Exception e) {
                            // Failures while building the request are only printed; the user sees
                            // no toast.
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_save:
                yzm = edtYzm.getText().toString();
                psw = edtPsw.getText().toString();
                psw2 = edtPsw2.getText().toString();
                phoneNumber = edtNumber.getText().toString();
                // The checks run in order: phone non-empty, phone of 11 characters, code
                // non-empty, code of 4 characters, a code already requested, passwords equal, and
                // password length from 6 to 32. The first failing check shows its toast and stops;
                // for example, a 5-character matching password reaches the "不能小于6位" toast.
                if (phoneNumber.equals("")) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
                } else {
                    if (phoneNumber.length() == 11) {
                        if (yzm.equals("")) {
                            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();

                        } else {
                            if (yzm.length() == 4) {
                                if (decode.equals("")) {

                                    Toast.makeText(this, "请获取验证码", Toast.LENGTH_LONG).show();
                                } else {
                                    if (psw.equals(psw2)) {

                                        if (psw.length() < 6) {
                                            Toast.makeText(this, "密码长度不能小于6位", Toast.LENGTH_LONG).show();

                                        } else if (psw.length() > 32) {
                                            Toast.makeText(this, "密码长度不能大于32位", Toast.LENGTH_LONG).show();
                                        } else {
                                            // The typed code travels together with the decode
                                            // value from the earlier code request.
                                            ForgetUp forgetUp = new ForgetUp(action, Constants.Site_id, "android", phoneNumber, psw, yzm,decode);
                                            try {
                                                String jsonString = JSON.toJSONString(forgetUp);
                                                String inputUrl = URLEncoder.encode(DES3.encode(jsonString), "UTF-8");
                                                RequestParams params = new RequestParams("http://api.example/app_api.php?input=" + inputUrl);
                                                x.http().get(params, new Callback.CommonCallback<String>() {
                                                    @Override
                                                    public void onCancelled(CancelledException arg0) {

                                                    }

                                                    @Override
                                                    public void onError(Throwable arg0, boolean arg1) {
                                                        Toast.makeText(ForgetActivity.this, "网络出了点小问题", Toast.LENGTH_SHORT).show();
                                                    }

                                                    @Override
                                                    public void onFinished() {

                                                    }

                                                    @Override
                                                    public void onSuccess(String result) {

                                                        Log.i("TAG", result);
                                                        ForgetBack back = JSON.parseObject(result, ForgetBack.class);
                                                        // The server message is shown whatever the status;
                                                        // only status 0 returns a result and closes the
                                                        // page.
                                                        Toast.makeText(ForgetActivity.this, back.getMessage(), Toast.LENGTH_SHORT)
                                                                .show();
                                                        if (back.getStatus() == 0) {
                                                            Intent i = new Intent();
                                                            i.putExtra("forgetBack", back);
                                                            // The result is set before finish so that the
                                                            // calling activity receives RESULT_OK with the
                                                            // ForgetBack extra.
                                                            setResult(RESULT_OK, i);
                                                            finish();
                                                            // finish does not tear the window down at once, so
                                                            // the focused view still has a window token here.
                                                            hideKeyboard();
                                                        }

                                                    }
                                                });

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    } else {
                                        Toast.makeText(this, "两次密码不一致", Toast.LENGTH_LONG).show();
                                    }

                                }

                            } else {
                                Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_LONG).show();
                            }

                        }

                    } else {
                        Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                    }

                }

                break;
            case R.id.btn_back:
                finish();
                break;

            default:
                break;
        }
    }

    // 隐藏软键盘
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is active and a focused view with a
        // window token exists; otherwise nothing happens.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }




    // Handler 倒计时
    private static final int SECOND = 0x006e;
    /**
     * Remaining seconds of the resend lock, reset to 60 whenever a countdown ends.
     */
    private int second = 60;
    /**
     * Each SECOND message advances the countdown by one tick. While second is above 0, the button
     * is disabled and dimmed, second is decremented and shown, and the next tick is queued 1000 ms
     * later. At 0 the button is restored and second reset. Trace: the first tick shows 59, the
     * tick with second at 1 shows 0, and the next tick restores the button about 60 seconds after
     * the start.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SECOND:
                    if (second > 0) {
                        btnEnter.setClickable(false);
                        btnEnter.setAlpha(0.5f);
                        btnEnter.setText("" + --second + "秒后可再次发送");
                        handler.sendEmptyMessageDelayed(SECOND, 1000);
                    } else {
                        btnEnter.setClickable(true);
                        btnEnter.setAlpha(1.0f);
                        btnEnter.setText("免费获取验证码");
                        second = 60;
                    }
                    break;

                default:
                    break;
            }
            // Returning false lets Handler's own handleMessage run after this callback.
            return false;
        }
    });

    public void countDown() {
        // Posts the first tick at once; later ticks are chained by the handler itself.
        handler.sendEmptyMessage(SECOND);// 发送倒计时消息

    }

    @Override
    protected void onDestroy() {
        // Dropping queued ticks ends the chain so no tick updates the button after the activity is
        // destroyed.
        handler.removeMessages(SECOND);
        super.onDestroy();
    }

}
