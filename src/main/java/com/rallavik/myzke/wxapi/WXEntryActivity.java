/*
 * Gets all its behaviour from the inherited share-callback activity.
 */
package com.rallavik.myzke.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
