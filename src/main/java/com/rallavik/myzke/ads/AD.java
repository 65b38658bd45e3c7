/*
 * Holds one ad's picture address and target page address, read from a JSON object.
 */
package com.rallavik.myzke.ads;

import com.cc.android.util.Utils;

import org.json.JSONObject;

public class AD {
	private String imageUrl;
	private String pageUrl;
	
	public AD(String imageUrl, String pageUrl) {
		this.imageUrl = imageUrl;
		this.pageUrl = pageUrl;
	}
	
	/**
	 * Returns null when Utils.isEmpty rejects img_url or when anything throws. A missing url key
	 * becomes optString's default empty string.
	 */
	public static AD create(JSONObject jsonObject) {
		AD ad = null;
		try {
			String imageUrl = jsonObject.optString("img_url");
			if (!Utils.isEmpty(imageUrl)) {
				ad = new AD(imageUrl, jsonObject.optString("url"));
			}
		} catch (Exception e) {}
		return ad;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getPageUrl() {
		return pageUrl;
	}
	
}
