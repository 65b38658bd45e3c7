// Stand-in for the Umeng share SDK (com.umeng.socialize.PlatformConfig): the share platforms'
// app ids and keys.
package com.umeng.socialize;

public class PlatformConfig {

    /**
     * All three setters drop their id and key. The real PlatformConfig stores them for the
     * platform's share calls, and nothing here reads them back.
     */
    public static void setWeixin(String id, String key) {
    }

    public static void setSinaWeibo(String id, String key) {
    }

    public static void setQQZone(String id, String key) {
    }
}
