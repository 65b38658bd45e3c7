// Stand-in for the Umeng share SDK (com.umeng.socialize.media.WBShareCallBackActivity): the
// Sina Weibo callback screen; with no Weibo SDK there is no answer to handle, so it closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
