/*
 * Holds the app's server endpoints, the client type sent with requests, broadcast action names and
 * a site id.
 */
package com.rallavik.myzke;

public class Constants {


    // 网站地址

    public static final String BASE_URL = "http://client.app.example/";

    public static final String URL = BASE_URL + "app_api.php?input=";
    public static String checkVersion = BASE_URL
            + "app_api/update_android_new.php";
    public static final String Clienttype = "android";

    public static final String GET_IMTOKEN_URL = "http://apptoken.app.example/token/get";
    public static final String GET_USER_URL = "http://apptoken.app.example/users/get?uid=";
    // action
    public static String ACTION_APP_LOADED = "com.rallavik.myzke.APP_LOADED";

    public static String ACTION_GET_LOACTION = "com.rallavik.myzke.GET_LOCTION";
    public static String Site_id = "75";
    /**
     * Three mutable int flags, each set to 1 and declared on one line.
     */
    public static int weixin = 1, sina = 1, qq = 1;

}
