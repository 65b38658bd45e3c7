/*
 * Runs a payment in three steps. A worker thread fetches an order from payUrl and passes its
 * "data" to Alipay's PayTask. The synchronous pay result is then posted to mHandler, which parses
 * resultStatus and shows success or failure. On success it opens return_url in WebActivity and
 * leaves the current fragment. return_url is written on the worker thread before the message is
 * sent and read later in the handler.
 */
package com.rallavik.myzke.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.rallavik.myzke.HttpProxy;

import java.io.StringReader;
import java.util.Properties;

import org.json.JSONObject;

public class AlipayCommand{
	private WebFragment fragment;
	private String payUrl;
    private String return_url;
    /**
     * Delegates to the fragment, so it depends on the fragment being attached when the worker
     * thread builds the PayTask.
     */
    protected Activity getActivity(){
        return fragment.getActivity();
    }

    protected void showMessage(String text){
        fragment.showMessage(text);
    }

    public AlipayCommand(WebFragment fragment, String payUrl) {
        this.fragment = fragment;
        this.payUrl = payUrl;
        Log.i("TAG", "payUrl:" +payUrl);
    }
 
        private static final int MSG_PAY_RESULT = 1;
        private static final int MSG_PAY_ERROR = -1;

        /**
         * Each call starts a new thread, because both the HTTP request and PayTask.pay return only
         * once finished. Their results are handed to the main thread through mHandler.
         */
        public void excute() {

            new Thread() {

                @Override
                public void run() {
                    try {
                        String result = HttpProxy.excuteGet(payUrl);
                        JSONObject json = new JSONObject(result);
                        // This is stored before the status check, so it is already set when the
                        // handler opens it after a successful payment.
                        return_url = json.optString("return_url");
                        Log.i("TAG", "result:" + result);
                        // Only status 0 continues to payment. Any other status passes the server's
                        // message to the fragment, and no handler message is sent.
                        if (json.optInt("status") == 0) {
                            PayTask alipay = new PayTask(AlipayCommand.this.getActivity());

                            result = alipay.pay(json.optString("data"));

                            Message msg = mHandler.obtainMessage(MSG_PAY_RESULT, result);
                            mHandler.sendMessage(msg);
                        } else {
                            fragment.showMessage(json.optString("message"));
                        }

                    } catch (Exception ex) {
                        // Any exception from the request, the JSON parsing or the payment ends in
                        // the generic failure text, shown by the handler.
                        Message msg = mHandler.obtainMessage(MSG_PAY_ERROR, "支付失败");
                        mHandler.sendMessage(msg);
                    }
                }
            }.start();
        }

        @SuppressLint("HandlerLeak")
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String result = (String) msg.obj;

                switch (msg.what) {
                    case MSG_PAY_RESULT:
                        final String rs = result;
                        boolean payState = false;
                        String resultFail = "";
                        try {
                            // The result has the form key={value};key={value}. Splitting it onto
                            // lines lets Properties parse each pair, and the braces are stripped
                            // afterwards. For example, "resultStatus={9000};memo={}" gives
                            // resultStatus "9000".
                            result=result.replaceAll(";","\n");
                            Properties prop = new Properties();
                            prop.load(new StringReader(result));
                            String resultStatus = prop.getProperty("resultStatus");
                            resultStatus=resultStatus.replaceAll("\\{|\\}","");
                            // Only "9000" counts as success. Any other status shows the memo text.
                            payState = "9000".equals(resultStatus);
                            if (!payState) {
                                String memo = prop.getProperty("memo");
                                memo=memo.replaceAll("\\{|\\}","");
                                resultFail = memo;
                            }
                        } catch (Exception ex) {
                            // If parsing throws, for example when a property is missing and
                            // replaceAll is called on null, the raw string is checked for the
                            // success marker instead.
                            if(rs.contains("resultStatus={9000}")){
                                payState = true;
                            }else{
								resultFail = "支付失败";
							}
                        }

                        if (payState) {
                            AlipayCommand.this.showMessage("支付成功");
                            WebActivity.startWebActivity(getActivity(), return_url);
                            // After opening return_url, the host activity is finished when the
                            // back stack is empty, and the stack is popped with errors ignored.
                            if (fragment.getFragmentManager().getBackStackEntryCount() < 1) {
                                fragment.getActivity().finish();
                            }
                            try {
                                fragment.getFragmentManager().popBackStack();
                            } catch (Exception ex) {
                            }

                        } else {
                            AlipayCommand.this.showMessage(resultFail);
                        }

                        break;
                    case MSG_PAY_ERROR:
                        AlipayCommand.this.showMessage(result);
                        break;
                }
            } 
        };

	}
