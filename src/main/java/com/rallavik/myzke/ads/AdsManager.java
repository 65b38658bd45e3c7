/*
 * Fetches the ad list over HTTP for the site id stored in shared preferences, with a fixed
 * fallback id. Each JSON entry becomes an AD, and only entries that AD.create accepts are kept.
 */
package com.rallavik.myzke.ads;

import android.content.Context;

import com.cc.android.util.SharedPrefUtils;
import com.rallavik.myzke.HttpProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsManager {

	private Context context;
	
	private List<AD> mADs = new ArrayList<AD>();
	
	public AdsManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns true only when the whole response parses as a JSON array. Any exception returns
	 * false, but ads added before the failure stay in the list.
	 */
	public boolean request() {
		try {
			String strADs = HttpProxy.excuteGet("http://client.api.example/app_api/adv.php?type=1&site_id="+ SharedPrefUtils.getString(context, "siteId", "75"));
			JSONArray jsonArray = new JSONArray(strADs);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				AD ad = AD.create(jsonObject);
				if (ad != null) {
					mADs.add(ad);
				}
			}
			return true;
		} catch (Exception e) {}
		return false;
	}
	
	public List<AD> getADs() {
		return mADs;
	}
	
}
