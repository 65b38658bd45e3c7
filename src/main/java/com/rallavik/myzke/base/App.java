/*
 * Sets up the app-wide services once, when the process starts. The static fields hold the login
 * flag and the IM token for all screens to read and write.
 */
package com.rallavik.myzke.base;

import android.app.Application;

import com.rallavik.myzke.HttpProxy;
import com.rallavik.myzke.im.SysMsg;
import com.rallavik.myzke.im.SysMsgItemProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;

import org.xutils.x;

public class App extends Application {

    /**
     * 是否已登录
     */
    public static boolean isDenglu;

    /**
     * 融云 token, empty while not connected
     */
    public static String token = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Everything the screens use is set up here, before any of them opens.
        HttpProxy.init(this);
        x.Ext.init(this);
        // This must run before the wrapper's ImageLoader.addTask first displays an image, because
        // the library refuses to display images before init.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        RongIM.init(this);
        // The custom message type and its item provider are registered after RongIM.init, so the
        // IM client is already set up.
        RongIM.registerMessageType(SysMsg.class);
        RongIM.registerMessageTemplate(new SysMsgItemProvider());
    }
}
