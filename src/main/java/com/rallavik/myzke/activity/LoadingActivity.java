/*
 * Shows a loading screen while logging in with the name and password passed in the launching
 * intent. It sends them as an encrypted DengluUp request and reports the outcome back through
 * setResult. The activity closes itself when the request ends. The caller always gets RESULT_OK
 * when a response or error arrives, and must tell outcomes apart by the isOk and isError extras.
 */
package com.rallavik.myzke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cc.android.util.DES3;
import com.cc.android.util.HttpUtils;
import com.rallavik.myzke.Constants;
import com.rallavik.myzke.R;
import com.rallavik.myzke.bean.DengluBack;
import com.rallavik.myzke.bean.DengluUp;

import java.net.URLEncoder;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoadingActivity extends Activity {
    private String name;
    private String password;
    private String action = "login";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loading);
        name = getIntent().getStringExtra("name");
        password = getIntent().getStringExtra("password");

        DengluUp info = new DengluUp(action, Constants.Site_id, "android", name, password);

        // 请求数据
        if (!HttpUtils.isNetworkAvailable(this)) {
            Toast.makeText(getApplicationContext(), "网络出了点小问题", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        try {

            String jsonString = JSON.toJSONString(info);
            // Same encoding as the other requests: JSON, then DES3, then URL encoding for the
            // query string.
            String inputUrl = URLEncoder.encode(DES3.encode(jsonString), "UTF-8");
            RequestParams params = new RequestParams("http://api.example/app_api.php?input=" + inputUrl);
            x.http().get(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Log.i("TAG", result);
                    DengluBack dengluInfo = JSON.parseObject(result, DengluBack.class);
                    Toast.makeText(LoadingActivity.this, dengluInfo.getMessage(), Toast.LENGTH_LONG).show();
                    Intent i = new Intent();
                    // Only status 0 attaches the DengluBack; any other status returns isOk false
                    // with no data.
                    if (dengluInfo.getStatus() == 0) {
                        i.putExtra("isOk", true);
                        i.putExtra("dengluInfo", dengluInfo);
                    } else {
                        i.putExtra("isOk", false);
                    }
                    setResult(RESULT_OK, i);
                }

                @Override
                public void onError(Throwable arg0, boolean arg1) {
                    Intent i = new Intent();
                    // A network failure is still reported as RESULT_OK, marked with isError.
                    i.putExtra("isError", true);
                    setResult(RESULT_OK, i);

                }

                @Override
                public void onCancelled(CancelledException arg0) {

                }

                @Override
                public void onFinished() {
                    // onFinished runs after success, error or cancel, so this one finish closes
                    // the screen in every case; a cancelled request sets no result.
                    finish();
                }
            });

        } catch (Exception e) {
            // If building the request throws, the error is only printed and the loading screen
            // stays open.
            e.printStackTrace();

        }

    }

}
