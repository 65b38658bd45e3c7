/*
 * Keeps the application Context given to init and uses it to build request URLs and run GET
 * requests through HttpUtils. init must run before getOtherParams, because the version and device
 * id are read from the stored Context. That parameter string is built once and cached, while the
 * coordinates are appended on every call.
 */
package com.rallavik.myzke;

import android.content.Context;

import com.cc.android.util.ApkUtils;
import com.cc.android.util.HttpUtils;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class HttpProxy {
    private static Context _Context;
    private static String _ConstantHttpParams;

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {
        _Context = context;
    }

    /**
     * 获取上下文
     *
     * @return
     */
    public static Context getContext() {
        return _Context;
    }

    /**
     * 客户端常量参数
     *
     * @return
     */
    public static String getOtherParams() {

        if (_ConstantHttpParams == null) {
            _ConstantHttpParams = "verison="
                    + ApkUtils.getVersion(_Context) + "&deviceid="
                    + ApkUtils.getDeviceId(_Context) + "&client_type="
                    + Constants.Clienttype;
        }
        // x and y are always 0.0 here, so every URL ends in &x=0.0&y=0.0.
        float x=0.0f;
        float y=0.0f;

        return _ConstantHttpParams + "&x=" + x + "&y=" + y;
    }

    /**
     * 获取新闻板块地址
     *
     * @param type
     * @return
     */
    public static String getMainBaseUrl(int type) {
        // For type 3 this is BASE_URL, then auto.php?goto=3&, then the client parameters.
        return Constants.BASE_URL + "auto.php?goto=" + type + "&" + getOtherParams();
    }

    /**
     * 获取url返回值（同步）
     *
     * @param url
     * @return
     * @throws IOException
     * @throws ClientProtocolException
     */
    public static String excuteGet(String url) throws ClientProtocolException,
            IOException {
        // Returns the response text directly, so the caller waits; failures are thrown instead of
        // going to listeners.
        return HttpUtils.excuteRequest(new HttpGet(url));
    }

    /**
     * 获取url返回值（异步）
     *
     * @param url
     * @param successListener
     * @param errorListener
     */
    public static void excuteGetAsyn(String url,
                                     HttpUtils.OnHttpRequestSuccessListener successListener,
                                     HttpUtils.OnHttpRequestErrorListener errorListener) {
        // The request is described by the URL alone; its outcome goes to the listeners instead of
        // being returned.
        HttpUtils.RequestParams params = new HttpUtils.RequestParams(url);
        HttpUtils.excuteRequestAsyn(params, successListener, errorListener);
    }

}
