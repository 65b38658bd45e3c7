/*
 * Reports the signed-in user's id and name from the shared preferences and always returns the same
 * fixed portrait URL.
 */
package com.rallavik.myzke.im;

import com.cc.android.util.SharedPrefUtils;
import com.rallavik.myzke.HttpProxy;

/**
 * The signed-in user, as the app stored it at login: uid and name preferences. Read on each call,
 * so it follows logins and logouts.
 */
public class Self {

    // 默认头像; the app keeps no avatar of its own user
    private static final String DEFAULT_PORTRAIT = "http://img01.app-host.example/pic/0.jpg";

    /**
     * getInstance is not synchronized. The instance holds no state, so a second one created by a
     * race behaves the same.
     */
    private static Self instance;

    private Self() {
    }

    public static Self getInstance() {
        if (instance == null) {
            instance = new Self();
        }
        return instance;
    }

    public String getUserId() {
        // The value is read from preferences on every call through HttpProxy.getContext(), and ""
        // means no uid is stored.
        return SharedPrefUtils.getString(HttpProxy.getContext(), "uid", "");
    }

    public String getName() {
        return SharedPrefUtils.getString(HttpProxy.getContext(), "name", "");
    }

    public String getPortraitUri() {
        return DEFAULT_PORTRAIT;
    }
}
