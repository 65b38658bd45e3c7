/*
 * Sets the header title TextView to the key's string. A missing key gives "", which clears the
 * title; the view with that id must be a TextView for the cast to succeed.
 */
package com.rallavik.myzke.js;

import android.widget.TextView;

import com.rallavik.myzke.ui.BaseFragment;

import org.json.JSONObject;

public class TitleHeadTextView extends HeadButton {

    public TitleHeadTextView(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void parseParams(JSONObject headBar, String key, int buttonId) {
        TextView tv = (TextView) findViewById(buttonId);
        if (tv != null) {
            String title = headBar.optString(key);
            tv.setText(title);
        }
    }

}
