/*
 * Shows a right-anchored side menu dialog, 40% of the screen wide and full height, listing six
 * entries. Tapping an entry either restarts MainActivity with an action code or opens a page in
 * WebActivity, then closes the menu. The dialog is built on the first show and reused afterwards.
 */
package com.rallavik.myzke.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cc.android.util.AdapterUtils;
import com.rallavik.myzke.HttpProxy;
import com.rallavik.myzke.MainActivity;
import com.rallavik.myzke.R;

public class RightMenuDialog {

	private Dialog dialog;
	/**
	 * menus and menuIds are parallel arrays: index i in one matches index i in the other, so they
	 * must keep the same length and order.
	 */
	private static final String[] menus = { "返回首页", "本站特色", "商家活动", "加盟商家", "用户中心", "商家中心" };
	private static final int[] menuIds = { 1, 2, 3, 4, 5, 7 };

	public void show(Context context) {
		// Later calls reuse the first dialog and ignore their context argument.
		if (dialog == null) {
			dialog = new Dialog(context, android.R.style.Theme_Panel);
			dialog.setContentView(R.layout.ccb_dlg_right_menu);
			
			Window window = dialog.getWindow();
			WindowManager.LayoutParams parames = window.getAttributes();
			parames.gravity = Gravity.RIGHT | Gravity.TOP;
			Resources res = dialog.getContext().getResources();
			parames.height = WindowManager.LayoutParams.MATCH_PARENT;
			// On a 1080-pixel-wide screen the menu is 432 pixels wide.
			parames.width = (int) (res.getDisplayMetrics().widthPixels * 0.4);
			window.setAttributes(parames);
			window.setWindowAnimations(R.style.right_menu_dialog);
			
			ListView listView = (ListView) dialog.findViewById(R.id.rightmenu_listview);
			listView.setAdapter(new MenuAdapter());
			listView.setOnItemClickListener(onMenuItemClickListener);
			dialog.setCanceledOnTouchOutside(true);
		}
		dialog.show();
	}

	private AdapterView.OnItemClickListener onMenuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Context context = dialog.getContext();
			// Positions 0 to 4 send action codes 1 to 5 to MainActivity. Position 5 maps to id 7,
			// which is turned into a web URL by HttpProxy.getMainBaseUrl.
			if (position < 5) {
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra(MainActivity.KEY_ACTION, menuIds[position]);
				context.startActivity(intent);
			} else {
				String url = HttpProxy.getMainBaseUrl(menuIds[position]);
				WebActivity.startWebActivity(context, url);
			}
			dialog.dismiss();
		}
	};

	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return menus.length;
		}

		@Override
		public String getItem(int position) {
			return menus[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the click handler relies only on position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view is inflated only when none can be recycled. The title view is then looked
			// up through AdapterUtils.getHolerItem.
			convertView = convertView == null ? View.inflate(dialog.getContext(), R.layout.ccb_itm_right_menu,null)
			: convertView;
			TextView textView = (TextView) AdapterUtils.getHolerItem(
					convertView, R.id.item_title);
			textView.setText(getItem(position));
			return convertView;
		}
	}
}
