/*
 * Header button that runs a page-supplied script in the WebView. An empty value hides the button.
 * Otherwise the button is shown, the script gets a javascript: prefix if it lacks one, the initial
 * star icon is set, and a click listener is bound that loads the script. When the script is
 * exactly the add or cancel favorite call, each click swaps the stored script for the other one
 * and refreshes the icon, so the button toggles.
 */
package com.rallavik.myzke.js;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cc.android.util.Utils;
import com.rallavik.myzke.R;
import com.rallavik.myzke.ui.BaseFragment;

import org.json.JSONObject;

public class JSHeadButton extends HeadButton {

    private WebView webView;

    private static String JS_ADD_FAV = "javascript:add_fav()";
    private static String JS_CANCEL_FAV = "javascript:cancel_fav()";

    public JSHeadButton(BaseFragment fragment, WebView webView) {
        super(fragment);
        this.webView = webView;
    }

    @Override
    public void parseParams(JSONObject headBar, String key, int buttonId) {
        View button = findViewById(buttonId);
        if (button != null) {
            String js = headBar.optString(key);
            if (Utils.isEmpty(js))
                button.setVisibility(View.GONE);
            else {
                button.setVisibility(View.VISIBLE);
                // For example, "add_fav()" becomes "javascript:add_fav()", which equals JS_ADD_FAV
                // and so enables toggling.
                if (!js.startsWith("javascript:"))
                    js = "javascript:" + js;
                refreshFavButtonIcon(js, button);
                button.setOnClickListener(new OnJSClickListener(js));
            }
        }
    }

    private class OnJSClickListener implements View.OnClickListener {

        /**
         * Changes after each click when it is one of the two favorite scripts.
         */
        private String js;

        public OnJSClickListener(String js) {
            this.js = js;
        }

        @Override
        public void onClick(View v) {
            try {
                webView.loadUrl(js);
                // Trace: a click runs add_fav, js becomes cancel_fav, and the icon changes; the
                // next click runs cancel_fav and switches back. Any other script stays unchanged
                // and keeps its icon.
                if (JS_ADD_FAV.equals(js))
                    js = JS_CANCEL_FAV;
                else if (JS_CANCEL_FAV.equals(js))
                    js = JS_ADD_FAV;
                refreshFavButtonIcon(js, v);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void refreshFavButtonIcon(String js, View button) {
        if (button instanceof ImageView) {
            ImageView favButton = (ImageView) button;
            // The icon reflects the script the next click will run, with one drawable for each.
            // Views that are not ImageViews are left alone.
            if (JS_ADD_FAV.equals(js))
                favButton.setImageResource(R.drawable.ccb_head_star2_sel);
            else if (JS_CANCEL_FAV.equals(js))
                favButton.setImageResource(R.drawable.ccb_head_star_sel);
        }
    }

}
