/*
 * Header button that opens a URL from the head bar JSON in WebActivity. An empty or missing value
 * hides the button. Otherwise the button is shown and bound to a listener that captures that URL;
 * each call replaces the view's previous listener.
 */
package com.rallavik.myzke.js;

import android.view.View;

import com.cc.android.util.Utils;
import com.rallavik.myzke.ui.BaseFragment;
import com.rallavik.myzke.ui.WebActivity;

import org.json.JSONObject;

public class UrlHeadButton extends HeadButton {

    public UrlHeadButton(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void parseParams(JSONObject headBar, String key, int buttonId) {
        View button = findViewById(buttonId);
        if (button != null) {
            String url = headBar.optString(key);
            if (Utils.isEmpty(url))
                button.setVisibility(View.GONE);
            else {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new OnUrlClickListener(url));
            }
        }
    }

    private class OnUrlClickListener implements View.OnClickListener {

        private String url;

        public OnUrlClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            // The activity is read when the click happens, not when the listener was built.
            WebActivity.startWebActivity(fragment.getActivity(), url);
        }

    }
}
