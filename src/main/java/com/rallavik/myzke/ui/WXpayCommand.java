/*
 * Fetches payment parameters from payUrl on a background thread and, when the reply's status is 0,
 * copies its data object into a PayReq and sends it through the SDK API, then reloads the
 * fragment's page on the UI thread. Any other status shows the reply's message. The fragment, the
 * reply's return_url and the request's appid are kept in static fields, so other code can read
 * them after the call.
 */
package com.rallavik.myzke.ui;

import com.rallavik.myzke.HttpProxy;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXpayCommand {
	
	/**
	 * Static, so each new command replaces the fragment the last one stored.
	 */
	public static WebFragment fragment;
	
	public static String APP_ID;
	public static String RETURN_URL;
	
	final IWXAPI msgApi;
	PayReq req;
	
	private String payUrl;
	
	public WXpayCommand(WebFragment fragment, String payUrl){
		WXpayCommand.fragment = fragment;
		msgApi = WXAPIFactory.createWXAPI(fragment.getActivity(), null);
		this.payUrl = payUrl;
		req = new PayReq();	
	}
	
	public void excute() {
		new Thread() {
			public void run() {
				try {
					String result = HttpProxy.excuteGet(payUrl);
					JSONObject jData = new JSONObject(result);
					// Stored before the status check, so it is set for failing replies too; a
					// missing key gives an empty string.
					RETURN_URL = jData.optString("return_url");
					int status = jData.optInt("status");
					if(status == 0){
						JSONObject pay_data = jData.getJSONObject("data");
						genPayReq(pay_data);
						sendPayReq();
						fragment.getActivity().runOnUiThread(new Runnable() {
							public void run() {
								fragment.refresh();
							}
						});
					}else{
						String message = jData.optString("message");
						fragment.showMessage(message);
					}
				} catch (Exception e) {
					// Any failure, such as a network error or a reply that is not JSON, ends the
					// thread without sending a request or showing a message.
					return;
				}
			}
		}.start();
	}
	
	private void genPayReq(JSONObject data) {
		req.appId = data.optString("appid");		
		req.partnerId = data.optString("partnerid");
		req.prepayId = data.optString("prepayid");
		req.packageValue = data.optString("package");
		req.nonceStr = data.optString("noncestr");
		req.timeStamp = data.optString("timestamp");
		req.sign = data.optString("sign");
		APP_ID = req.appId;
	}
	
	private void sendPayReq() {
		msgApi.registerApp(req.appId);		
		msgApi.sendReq(req);
	}
	
}
