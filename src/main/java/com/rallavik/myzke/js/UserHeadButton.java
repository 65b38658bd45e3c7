/*
 * A HeadButton that is also an HttpUtils success and error listener. Every method body is empty,
 * so parseParams changes no view and request results are ignored.
 */
package com.rallavik.myzke.js;

import com.cc.android.util.HttpUtils;
import com.rallavik.myzke.ui.BaseFragment;

import org.json.JSONObject;

public class UserHeadButton extends HeadButton implements HttpUtils.OnHttpRequestErrorListener,
        HttpUtils.OnHttpRequestSuccessListener {

    public UserHeadButton(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void parseParams(JSONObject headBar, String key, int buttonId) {

    }

    @Override
    public void onHttpGetSuccess(HttpUtils.RequestParams requestParams, String result) {

    }

    @Override
    public void onHttpRequestError(HttpUtils.RequestParams requestParams, Exception ex) {

    }
}
