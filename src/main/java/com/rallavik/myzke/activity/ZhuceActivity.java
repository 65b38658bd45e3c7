/*
 * Registration screen that collects an invitation code, password, phone number and SMS code, and
 * sends them to the server. A code request sends the phone number and, on success, stores the
 * returned decode and starts a 60-second countdown on the send button. Registration is refused
 * until decode is set, so a code request must come first. A successful registration returns the
 * parsed ZhuceBack to the caller as the activity result. Scanning a QR code can fill the
 * invitation field from the scanned text.
 */
package com.rallavik.myzke.activity;

import android.app.Activity;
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
import com.rallavik.myzke.bean.CommonBack;
import com.rallavik.myzke.bean.YzmUp;
import com.rallavik.myzke.bean.ZhuceBack;
import com.rallavik.myzke.bean.ZhuceUp;
import com.rallavik.myzke.js.ScanQRCodeTask;

import java.net.URLEncoder;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 注册Activity
 */
public class ZhuceActivity extends Activity implements View.OnClickListener{

	private EditText edtNumber;// 输入号码
	private EditText edtPsw;// 输入密码
	private EditText edtYzm;// 输入验证码
	private ImageView ivNumber;
	private ImageView ivPsw;
	private ImageView ivYzm;
	private Button btnZhuce;// 注册按钮
	private Button btnBack;// 返回按钮
	private Button btnEnter;// 获取验证码按钮
	private String phoneNumber;
	private String psw;// 密码
	private String yzm;// 验证码
	private View viewA;
	private ImageView ivYaoqin;// 邀请码图标
	private EditText edtYaoqin;// 邀请码输入框
	private View viewB;
	private View viewC;
	private View viewD;
	private ImageView ivReturn;// 返回按钮
	private String yaoqing;// 邀请码
	private String regType = "reg";// 固定字段
	private String smsCodeType = "mobile_code_reg";// 获取验证码的请求类型
	/**
	 * Set only by a successful code request; the register branch refuses to send while this is
	 * null or empty.
	 */
	private String decode;// 获取验证码成功后返回的解析码
	private Button btnScan;
	/**
	 * SECOND is only the Handler message code; the countdown value itself lives in second, which
	 * restarts from 60.
	 */
	private static final int SECOND = 110;
	private int second = 60;
	/**
	 * Each SECOND message decrements second, shows it, and posts itself again 1000 ms later,
	 * keeping the send button disabled meanwhile. From 60 the first message shows "59秒"; the
	 * message after the one showing "0秒" takes the else branch, re-enables the button and resets
	 * second to 60.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
					case SECOND:
						if (second > 0) {
							btnEnter.setClickable(false);
							btnEnter.setAlpha(0.5f);
							btnEnter.setText((--second) + "秒");
							handler.sendEmptyMessageDelayed(SECOND, 1000);
						} else {
							btnEnter.setClickable(true);
							btnEnter.setAlpha(1);
							btnEnter.setText("免费获取验证码");
							second = 60;
						}
						break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ccb_acty_zhuce);
		// initView must run first, because registListener and initData use the fields it assigns.
		initView();
		registListener();
		initData();
	}

	private void registListener() {
		btnZhuce.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnEnter.setOnClickListener(this);
		btnScan.setOnClickListener(this);
		ivReturn.setOnClickListener(this);
	}
	
	private void initData(){
		edtYaoqin.setHint("您收到的邀请码");
		edtPsw.setHint("设置您的登录密码");
		edtNumber.setHint("您的手机号码");
		edtYzm.setHint("输入手机收到的验证码");
		btnEnter.setText("发送");
		// 设置密码不可见
		edtPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
		// 邀请码最长为10位
		edtYaoqin.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10)});
		// 密码最长为32位
		edtPsw.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32)});
		// 限制输入的为数字
		edtYzm.setInputType(InputType.TYPE_CLASS_NUMBER);
		edtNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
		// 手机号码最长为11位
		edtNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11)});
		// 验证码最长为4位
		edtYzm.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4)});
		
		ivYaoqin.setImageResource(R.drawable.ccb_ic_yaoqing);
		ivPsw.setImageResource(R.drawable.ccb_ic_psw);
		ivNumber.setImageResource(R.drawable.ccb_ic_phone);
		ivYzm.setImageResource(R.drawable.ccb_ic_yzm);
		btnScan.setText("扫描\n二维码");
	}

	private void initView() {
		viewA = findViewById(R.id.layout_a);
		viewB = findViewById(R.id.layout_b);
		viewC = findViewById(R.id.layout_c);
		viewD = findViewById(R.id.layout_d);
		// The four included layouts reuse the ids ll_edt, ll_img and ll_btn, so each lookup is
		// scoped to its container; ll_btn in layout_c is the code button and ll_btn in layout_a is
		// the scan button.
		edtYaoqin = (EditText) viewA.findViewById(R.id.ll_edt);// 邀请码
		edtPsw = (EditText) viewB.findViewById(R.id.ll_edt);
		edtNumber = (EditText) viewC.findViewById(R.id.ll_edt);
		edtYzm = (EditText) viewD.findViewById(R.id.ll_edt);
		ivYaoqin = (ImageView) viewA.findViewById(R.id.ll_img);// 图标
		ivPsw = (ImageView) viewB.findViewById(R.id.ll_img);
		ivNumber = (ImageView) viewC.findViewById(R.id.ll_img);
		ivYzm = (ImageView) viewD.findViewById(R.id.ll_img);
		btnZhuce = (Button) findViewById(R.id.btn_zhuce);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnEnter = (Button) viewC.findViewById(R.id.ll_btn);
		btnScan = (Button) viewA.findViewById(R.id.ll_btn);
		ivReturn = (ImageView) findViewById(R.id.page_head_return);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.page_head_return:
				finish();
				break;
			case R.id.btn_back:// 返回
				finish();
				break;
			case R.id.btn_zhuce:// 注册按钮
				yaoqing = edtYaoqin.getText().toString();
				psw = edtPsw.getText().toString();
				phoneNumber = edtNumber.getText().toString();
				yzm = edtYzm.getText().toString();
				// Checks run in order and only the first failure is toasted. The password must be
				// 6 to 32 characters, the phone number exactly 11 and the code exactly 4, with
				// decode present; only then is a request sent.
				if (yaoqing.equals("")){
					Toast.makeText(this, "请输入邀请码", Toast.LENGTH_LONG).show();
				} else if (psw.equals("")) {
					Toast.makeText(this, "请输入登陆密码", Toast.LENGTH_LONG).show();
				} else if (psw.length()<6){
					Toast.makeText(this, "登陆密码最短为6位", Toast.LENGTH_LONG).show();
				} else if (psw.length()>32){
					Toast.makeText(this, "登陆密码最长为32位", Toast.LENGTH_LONG).show();
				} else if (phoneNumber.equals("")) {
					Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
				} else if (phoneNumber.length()!=11){
					Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
				} else if (yzm.equals("")) {
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
				} else if (yzm.length() != 4){
					Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_LONG).show();
				} else if (decode == null || decode.equals("")) {
					Toast.makeText(this, "请获取验证码", Toast.LENGTH_LONG).show();
				} else {
					ZhuceUp zhuceUp = new ZhuceUp(regType, Constants.Site_id, "android", yaoqing,
							phoneNumber, psw, yzm, decode);
					try {
						// The ZhuceUp JSON is passed through DES3.encode and then URL-encoded as
						// UTF-8, so it fits as the single input query parameter.
						String u = URLEncoder.encode(DES3.encode(JSON.toJSONString(zhuceUp)),"UTF-8");
						RequestParams params = new RequestParams("http://client.example/app_api.php?input=" + u);
						x.http().get(params, new Callback.CommonCallback<String>() {
							@Override
							public void onSuccess(String result) {
								ZhuceBack zhuceback = JSON.parseObject(result, ZhuceBack.class);
								Toast.makeText(ZhuceActivity.this, zhuceback.getMessage(), Toast.LENGTH_SHORT).show();
								// Only status 0 finishes the screen and hands the parsed object
								// back under "zhuceBack" with RESULT_OK; any other status just
								// shows the server message.
								if (zhuceback.getStatus() == 0) {
									Intent intent = new Intent();
									intent.putExtra("zhuceBack", zhuceback);
									ZhuceActivity.this.setResult(RESULT_OK, intent);
									finish();
									hideKeyboard();
								}
							}
							
							@Override
							public void onFinished() {
							}
							@Override
							public void onError(Throwable e, boolean isOnCallback) {
								Toast.makeText(ZhuceActivity.this, "网络出了点小问题", Toast.LENGTH_SHORT).show();
							}
							@Override
							public void onCancelled(CancelledException arg0) {
							}
						});
					} catch (Exception e1) {
						// If building the request throws, the trace is printed and nothing is sent
						// or toasted.
						e1.printStackTrace();
					}
				}
				break;
			// The code button and the scan button share this id, so they are told apart by
			// reference.
			case R.id.ll_btn:// 获取验证码按钮
				if (v == btnEnter){
					// 向服务器发送请求，获取验证码
					phoneNumber = edtNumber.getText().toString();
					// Only an 11-digit number triggers the code request; any other length shows
					// the wrong-number toast instead.
					if (phoneNumber.length()==11) {
						phoneNumber = edtNumber.getText().toString();
						if (phoneNumber.equals("")) {
							Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
							return;
						}
						YzmUp yzmUp = new YzmUp(smsCodeType, Constants.Site_id, "android", phoneNumber);
						try {
							String u = URLEncoder.encode(DES3.encode(JSON.toJSONString(yzmUp)),"UTF-8");
							RequestParams params = new RequestParams("http://client.example/app_api.php?input=" + u);
							x.http().get(params, new Callback.CommonCallback<String>() {
								@Override
								public void onSuccess(String result) {
									CommonBack commonBack = JSON.parseObject(result, CommonBack.class);
									Toast.makeText(ZhuceActivity.this, commonBack.getMessage(), Toast.LENGTH_SHORT).show();
									// On status 0 the countdown starts and the returned decode is
									// kept for the later registration request.
									if (commonBack.getStatus() == 0) {
										countDown();
										decode = commonBack.getDecode();
									}
								}
								@Override
								public void onFinished() {
								}
								@Override
								public void onError(Throwable e, boolean isOnCallback) {
									Toast.makeText(ZhuceActivity.this, "网络出了点小问题", Toast.LENGTH_SHORT).show();
								}
								@Override
								public void onCancelled(CancelledException arg0) {
								}
							});
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} else {
						Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
					}
				} else if (v == btnScan) {
					// 扫描二维码
					Intent intent = new Intent("android.intent.action.BARCODE_SCAN");
					startActivityForResult(intent, ScanQRCodeTask.REQUEST_SCAN);
				}
				break;
		}
	}

	// 隐藏软键盘
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs a focused view with a window token; without one the call is skipped.
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	/**
	 * Posts the first message at once; the handler then reschedules itself once per second until
	 * the count runs out.
	 */
	public void countDown() {
		handler.sendEmptyMessage(SECOND);
	}

	@Override
	protected void onDestroy() {
		// Removing queued SECOND messages stops the self-posting countdown from touching the
		// buttons after the activity is destroyed.
		handler.removeMessages(SECOND);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if(requestCode==ScanQRCodeTask.REQUEST_SCAN){
				String contents = data.getStringExtra("content");
				// Exactly two parts means "invcode=" was followed by text, for example
				// "a?invcode=AB12" gives ["a?", "AB12"] and fills "AB12". If the marker is at the
				// very end, split drops the trailing empty string, the length is 1 and the toast
				// is shown.
				String[] split = contents.split("invcode=");
				if (split.length==2) {
					edtYaoqin.setText(split[1]);
				} else {
					Toast.makeText(this, "无法识别该二维码", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
