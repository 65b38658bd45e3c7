// Stand-in for the Umeng share SDK (com.umeng.socialize.utils.Log): writes to android.util.Log.
package com.umeng.socialize.utils;

public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
