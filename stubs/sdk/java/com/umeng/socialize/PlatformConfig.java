// Stand-in for the Umeng share SDK (com.umeng.socialize.PlatformConfig): the share platforms'
// app ids and keys.
package com.umeng.socialize;

public class PlatformConfig {

    private static String weixinId, weixinKey;
    private static String sinaWeiboId, sinaWeiboKey;
    private static String qqZoneId, qqZoneKey;

    public static void setWeixin(String id, String key) {
        weixinId = id;
        weixinKey = key;
    }

    public static void setSinaWeibo(String id, String key) {
        sinaWeiboId = id;
        sinaWeiboKey = key;
    }

    public static void setQQZone(String id, String key) {
        qqZoneId = id;
        qqZoneKey = key;
    }
}
