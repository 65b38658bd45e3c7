/*
 * Sets up one page-header button from a JSON head-bar object and handles clicks for every header
 * button. parseParams either fills the user area with a name and avatar from the "t_user" value,
 * or shows or hides a button from an integer flag. When a button is shown, this object becomes its
 * click listener. onClick then uses the view id to go back, open the chat list, show the right
 * menu, open a main tab or start a QR scan.
 */
package com.rallavik.myzke.js;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.rallavik.myzke.MainActivity;
import com.rallavik.myzke.R;
import com.rallavik.myzke.ui.BaseFragment;
import com.rallavik.myzke.ui.CircleImageView;
import com.rallavik.myzke.ui.RightMenuDialog;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;

public class VisibleHeadButton extends HeadButton implements View.OnClickListener {
	public VisibleHeadButton(BaseFragment fragment) {
		super(fragment);
	}

	@Override
	public void parseParams(JSONObject headBar, String key, int buttonId) {
		// Both reads use the same key: the string is used only in the "t_user" branch, and the int
		// decides visibility everywhere else. optInt gives 0 when the key is missing or not
		// numeric, so the button is hidden.
		int visible = headBar.optInt(key);
		String str = headBar.optString(key);
		View button = findViewById(buttonId);
		TextView tv = (TextView) findViewById(R.id.page_head_username);
		if (button != null) {
			// Only a "t_user" value longer than five characters is parsed as JSON. A shorter one
			// falls to the else branch and is treated as a plain visibility flag.
			if(key.equals("t_user")&&str.length()>5){
				try {
					JSONObject json = new JSONObject(str);
					String name = json.optString("user_name");
					String imgUrl = json.optString("pic_url");
					// An empty user_name shows the login prompt and a default image. Otherwise
					// pic_url is loaded by Picasso, so this button must be a CircleImageView.
					if(name.equals("")){
						tv.setText("请登录");
						((CircleImageView)button).setImageResource(R.drawable.menu_main_5);
					}else{
						tv.setText(name);
						Picasso.with(getActivity()).load(Uri.parse(imgUrl)).into((CircleImageView)button);
					}
					tv.setOnClickListener(this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// These lines run after the catch, so the name and avatar views become visible
					// and clickable even when the JSON failed to parse.
					tv.setVisibility(View.VISIBLE);
					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(this);
			}
			else{
				// Any non-zero flag shows the button, and zero or a missing key hides it with
				// GONE.
				if (visible != 0) {
					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(this);
				} else{
						button.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_head_return:
			// With an empty back stack the hosting activity is finished. popBackStack is still
			// tried, and any exception it throws is ignored.
			if (getFragmentManager().getBackStackEntryCount() < 1) {
				getActivity().finish();
			}
			try {
				getFragmentManager().popBackStack();
			} catch (Exception ex) {
			}
			break;
		case R.id.page_head_chat:
			RongIM.getInstance().startConversationList(getActivity());
			break;
		case R.id.page_head_menu:
			new RightMenuDialog().show(getActivity());
			break;
		case R.id.page_head_home:
		case R.id.page_head_home2:
			Intent intent = new Intent(getActivity(), MainActivity.class);
			intent.putExtra(MainActivity.KEY_ACTION, 1);
			getActivity().startActivity(intent);
			break;
		case R.id.page_head_user:
		case R.id.page_head_username:
			// Inside MainActivity the code switches to stage 4 and checks the matching tab. From
			// any other activity it starts MainActivity with action 5.
			if (getActivity() instanceof MainActivity) {
				((MainActivity) getActivity()).replaceStage(4);
				((MainActivity) getActivity()).group.check(R.id.menu_main_5);
			} else {
				Intent userIntent = new Intent(getActivity(), MainActivity.class);
				userIntent.putExtra(MainActivity.KEY_ACTION, 5);
				getActivity().startActivity(userIntent);
			}
			break;
		case R.id.page_head_code:
		case R.id.page_head_code2:
			ScanQRCodeTask sqtask = new ScanQRCodeTask(fragment);
			sqtask.excute();
			break;
		}
	}
}
