// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): a billing stand-in.
// Registering succeeds; no request reaches WeChat, so sendReq answers false and nothing is paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    /**
     * The context and app id are not used here, while the real factory binds the API object to
     * that app id.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
