/*
 * Shows a login form for account and password, fills it from values saved in SharedPreferences,
 * and starts the registration, password-recovery or loading activity for a result. Clicks go
 * through onClick, which starts each activity with its own request code. onActivityResult then
 * branches on that code and, on success, hands the returned cookie pair, uid and site id to
 * MainActivity.syncCookie. The name, password and isSave fields are shared by the click handler
 * and the result handler, so the name typed when login was pressed is the one saved after the
 * loading activity returns.
 */
package com.rallavik.myzke.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cc.android.util.SharedPrefUtils;
import com.rallavik.myzke.Constants;
import com.rallavik.myzke.MainActivity;
import com.rallavik.myzke.R;
import com.rallavik.myzke.activity.ForgetActivity;
import com.rallavik.myzke.activity.LoadingActivity;
import com.rallavik.myzke.activity.ZhuceActivity;
import com.rallavik.myzke.bean.DengluBack;
import com.rallavik.myzke.bean.ForgetBack;
import com.rallavik.myzke.bean.ZhuceBack;

public class MyFragment extends Fragment implements View.OnClickListener {

	private Button btnLogin;
	private Button btnZhuce;
	private Button btnForget;
	private View view;
	private View lytA;
	private View lytB;
	private Context context;
	private EditText edtName;
	private EditText edtPsw;
	private String name;
	private String password;
	private ImageView ivName;
	private ImageView ivPsw;
	private RelativeLayout rlYes;
	private RelativeLayout rlNo;
	private ImageView ivYes;
	private ImageView ivNo;
	private Boolean isSave;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult matches on them, so each
	 * must stay distinct.
	 */
	public static final int ZHUCE_ACT = 10086;
	public static final int WANGJI_ACT = 10087;
	public static final int LOADING_ACT = 10089;

	public MyFragment() {
	}

	/**
	 * Keeps a context before attachment; onAttach overwrites it with the host context once the
	 * fragment is attached.
	 */
	public MyFragment(Context context) {
		this.context = context;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with the stored context rather than the supplied inflater and passes no parent,
		// so the layout is not attached to container.
		view = View.inflate(context, R.layout.ccb_fg_my, null);
		// initView must run first, because initData, registListener and the restoring below all
		// read the widget fields it assigns.
		initView();
		initData();
		registListener();
		// Restores the remember-password choice (default true) and the saved name and password;
		// empty strings mean nothing was stored, so the fields keep their hints.
		isSave = SharedPrefUtils
				.getBoolean(getActivity(), "isSave", true);
		name = SharedPrefUtils.getString(getActivity(), "name", "");
		password = SharedPrefUtils.getString(getActivity(), "psw", "");
		if (!name.equals("")) {
			edtName.setText(name);
		}

		if (!password.equals("")) {
			edtPsw.setText(password);
		}
		// State 0 shows ivYes and sets isSave true; state 1 shows ivNo and sets it false, so this
		// applies the stored choice to both the icons and the field.
		if (isSave) {
			changeSaveState(0);
		} else {
			changeSaveState(1);
		}
		return view;
	}

	/** 初始化数据 */
	private void initData() {
		edtName.setHint("手机/邮箱/账号");
		edtPsw.setHint("请输入密码");
		// Masks the typed password characters.
		edtPsw.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		ivName.setImageResource(R.drawable.ccb_ic_name);
		ivPsw.setImageResource(R.drawable.ccb_ic_psw);
	}

	/** 初始化控件 */
	private void initView() {
		btnLogin = (Button) view.findViewById(R.id.btn_login);
		btnZhuce = (Button) view.findViewById(R.id.btn_zhuce);
		btnForget = (Button) view.findViewById(R.id.btn_forget);
		lytA = view.findViewById(R.id.layout_a);
		lytB = view.findViewById(R.id.layout_b);
		edtName = (EditText) lytA.findViewById(R.id.ll_edt);
		edtPsw = (EditText) lytB.findViewById(R.id.ll_edt);
		ivName = (ImageView) lytA.findViewById(R.id.ll_img);
		ivPsw = (ImageView) lytB.findViewById(R.id.ll_img);
		rlYes = (RelativeLayout) view.findViewById(R.id.rl_yes);
		rlNo = (RelativeLayout) view.findViewById(R.id.rl_no);
		ivYes = (ImageView) view.findViewById(R.id.iv_yes);
		ivNo = (ImageView) view.findViewById(R.id.iv_no);
	}

	/** 注册监听器 */
	private void registListener() {
		btnLogin.setOnClickListener(this);
		btnZhuce.setOnClickListener(this);
		btnForget.setOnClickListener(this);
		rlYes.setOnClickListener(this);
		rlNo.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_zhuce:// 注册
			Intent intent = new Intent(getActivity(), ZhuceActivity.class);
			startActivityForResult(intent, ZHUCE_ACT);
			break;
		// Clicking rl_no selects state 0 and clicking rl_yes selects state 1; changeSaveState
		// decides what each state shows and stores.
		case R.id.rl_no:
			changeSaveState(0);
			break;
		case R.id.rl_yes:
			changeSaveState(1);
			break;
		case R.id.btn_login:
			name = edtName.getText().toString();
			password = edtPsw.getText().toString();
			// Both fields must be non-empty; otherwise a toast asks for input and no activity
			// starts.
			if (!name.equals("") && !password.equals("")) {
				// The loading activity receives the credentials as extras and reports back under
				// LOADING_ACT.
				Intent intent2 = new Intent(context,LoadingActivity.class);
				intent2.putExtra("name", name);
				intent2.putExtra("password", password);
				startActivityForResult(intent2,LOADING_ACT);
			} else {
				Toast.makeText(getActivity(), "请输入账号或密码", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.btn_forget:
			Intent intent3 = new Intent(getActivity(), ForgetActivity.class);
			startActivityForResult(intent3, WANGJI_ACT);
			break;
		default:
			break;
		}
	}

	/** 切换点击状态 */
	private void changeSaveState(int i) {
		// Any value other than 0 or 1 leaves the icons and isSave unchanged.
		switch (i) {
		case 0:
			ivNo.setVisibility(View.GONE);
			ivYes.setVisibility(View.VISIBLE);
			isSave = true;
			break;
		case 1:
			ivNo.setVisibility(View.VISIBLE);
			ivYes.setVisibility(View.GONE);
			isSave = false;
			break;
		default:
			break;
		}
	}

	/** 回退数据 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case ZHUCE_ACT:
				// Registration and password recovery both return a bean with cookie and user data;
				// the cookie string is built as bus_auth=...;bus_loginuser=... and the site id is
				// turned into text.
				ZhuceBack zhuceback = (ZhuceBack) data.getSerializableExtra("zhuceBack");
				((MainActivity) getActivity()).syncCookie(
						"http://client.example/wechat.php?siteid=" + Constants.Site_id + "&m=34d37cd407d4e84243d95bd6e7d43bfa",
						"bus_auth=" + zhuceback.getCookie().getBus_auth() + ";" + "bus_loginuser="
								+ zhuceback.getCookie().getBus_loginuser(),
						zhuceback.getUser().getUid(),zhuceback.getUser().getSite_id()+"");
				break;
			case WANGJI_ACT:
				ForgetBack forgetBack = (ForgetBack) data.getSerializableExtra("forgetBack");
				((MainActivity) getActivity()).syncCookie(
						"http://client.example/wechat.php?siteid=" + Constants.Site_id + "&m=34d37cd407d4e84243d95bd6e7d43bfa",
						"bus_auth=" + forgetBack.getCookie().getBus_auth() + ";" + "bus_loginuser="
								+ forgetBack.getCookie().getBus_loginuser(),
						forgetBack.getUser().getUid(),forgetBack.getUser().getSite_id()+"");
				break;
			case LOADING_ACT:
				Boolean isOk = data.getBooleanExtra("isOk", false);
				Boolean isError = data.getBooleanExtra("isError", false);
				// isError takes precedence: if both flags are set only the failure toast is shown,
				// and if neither is set nothing happens.
				if(isError) {
					Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
				}else {
					if(isOk) {
						//登录成功
						DengluBack dengluInfo = (DengluBack) data.getSerializableExtra("dengluInfo");

						SharedPrefUtils.saveBoolean(getActivity(), "isDenglu", true);// 已经登陆
						// The login flag, the remember choice and the name are always stored; the
						// password is stored only when isSave is true, otherwise an empty string
						// replaces any earlier one.
						SharedPrefUtils.saveBoolean(getActivity(), "isSave", isSave);

						SharedPrefUtils.saveString(getActivity(), "name", name);
						if (isSave) {
							SharedPrefUtils.saveString(getActivity(), "psw", password);
						} else {
							SharedPrefUtils.saveString(getActivity(), "psw", "");
						}
						// Reading the password back from storage empties the field when it was not
						// saved and keeps it when it was.
						password = SharedPrefUtils.getString(getActivity(), "psw", "");
						edtPsw.setText(password);
						((MainActivity) getActivity()).syncCookie(
								"http://client.example/wechat.php?siteid=" + Constants.Site_id + "&m=34d37cd407d4e84243d95bd6e7d43bfa",
								"bus_auth=" + dengluInfo.getCookie().getBus_auth() + ";" + "bus_loginuser="
										+ dengluInfo.getCookie().getBus_loginuser(),
								dengluInfo.getUser().getUid(), dengluInfo.getUser().getSite_id() + "");
					}
				}
				break;

			default:
				break;
			}
		}
	}

}
