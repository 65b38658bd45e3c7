package com.rallavik.myzke;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 描述：新浪微博回调
 */
public class WBShareActivity  extends WBShareCallBackActivity {
}
