/*
 * Shows a chat conversation screen whose header title comes from the "title" query parameter of
 * the launching intent's data URI, and whose back icon finishes the activity. When App.token is
 * empty it starts MainActivity and finishes. tvTitle is static, so the static setTitle works only
 * after onCreate has assigned it.
 */
package com.rallavik.myzke.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallavik.myzke.MainActivity;
import com.rallavik.myzke.R;
import com.rallavik.myzke.base.App;

/**
 * 对话界面.
 */
public class ConversationActivity extends FragmentActivity {

	ImageView ivBack;
	static TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);
		if ("".equals(App.token)) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		ivBack = (ImageView) findViewById(R.id.page_head_return_chat);
		//设置标题文字
		tvTitle = (TextView) findViewById(R.id.page_head_title_chat);
		
		String title = getIntent().getData().getQueryParameter("title").toString();
		setTitle(title);

		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

	public static void setTitle(String title) {
		tvTitle.setText(title);
	}

}
