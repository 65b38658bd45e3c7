/*
 * Shows a full-screen splash at startup, asks the server for its latest version, and offers to
 * download and install it. show starts the version request and schedules run four seconds later.
 * run broadcasts that the app has loaded, opens the help dialog on first run and closes the
 * splash. When the server version is newer, an alert uses this object as its click listener, and
 * the positive button starts DownloadTask. That task saves the APK to a fixed path, reports
 * progress and opens the installer.
 */
package com.rallavik.myzke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cc.android.util.ApkUtils;
import com.rallavik.myzke.bean.VersionBean;
import com.rallavik.myzke.ui.HelpDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoadingDialog implements Runnable, DialogInterface.OnClickListener {
    /**
     * True when the installed version is below the server minimum; it removes the download's
     * Cancel button and makes the activity finish.
     */
    private Boolean mustUpdate = false;
    /**
     * 版本更新地址
     */
    private String mApkUrl;
    private Activity activity;
    private android.os.Handler mHandler;
    private Dialog mDialog;
    private int mNewVersion;
    private int mMinVersion;
    private ProgressDialog dialog;
    /**
     * volatile because the download thread assigns it while the Cancel handler reads it on the UI
     * thread.
     */
    volatile HttpURLConnection connection;
    /**
     * The APK is written to this single file and the same path goes to the installer, so each
     * download overwrites it.
     */
    private String path = Environment.getExternalStorageDirectory() + "/zhuanke";

    public LoadingDialog(Activity activity) {
        this.activity = activity;
        mDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mHandler = new android.os.Handler();
    }

    public void show() {
        mDialog.setContentView(R.layout.ccb_dlg_loading);
        mDialog.show();
        checkVersion();
        // The splash closes after 4000 ms whether or not the version check has answered.
        mHandler.postDelayed(this, 4000);
    }

    private void openFile(String name) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // The Android package MIME type makes the system hand the file to the package installer.
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(new File(name)), type);
        activity.startActivity(intent);
    }

    private void checkVersion() {
        RequestParams params = new RequestParams(Constants.checkVersion);
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                // Returning false means a cached reply is not used, so the network response
                // decides.
                return false;
            }

            @Override
            public void onSuccess(String s) {
                VersionBean versionBean = JSON.parseObject(s,
                        VersionBean.class);
                // Versions arrive as strings; a non-numeric value makes parseInt throw
                // NumberFormatException.
                mNewVersion = Integer.parseInt(versionBean.getVerison_new());
                mMinVersion = Integer.parseInt(versionBean.getVerison_min());
                mApkUrl = versionBean.getUrl();

                String mNewVersionDesc = versionBean.getDesc();
                int currentV = ApkUtils.getVersionNum(activity);
                if (mNewVersion > currentV) {// 发现新版本,提示用户更新
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity)
                            .setTitle("软件升级")
                            .setPositiveButton("立即升级", LoadingDialog.this).setCancelable(false);
                    // Example: server newest 12 and minimum 10. Installed 11 gives an optional
                    // update with "later", while installed 9 forces it and the negative button
                    // exits.
                    if (currentV >= mMinVersion) {
                        alert.setNegativeButton("稍后升级", LoadingDialog.this);
                        alert.setMessage(mNewVersionDesc);
                        mustUpdate = false;
                    } else {
                        mustUpdate = true;
                        alert.setNegativeButton("退出软件", LoadingDialog.this);
                        alert.setMessage("当前软件版本太低，需升级后才能继续使用！");
                    }
                    alert.create().show();
                } else {
                    Toast.makeText(activity, "当前已是最新版本!",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }


        });

    }

    private void download() {
        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIcon(R.drawable.ic_launcher);
        dialog.setMax(100);
        dialog.setMessage("正在下载...");
        // Cancel is offered only for optional updates; it disconnects the shared connection, so
        // the blocked read fails and the task ends with an error string.
        if (!mustUpdate) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The volatile field is read once, so the null check and the
                            // disconnect use the same reference.
                            HttpURLConnection open = connection;
                            if (open != null) {
                                open.disconnect();
                            }
                        }
                    });
        }
        dialog.show();
        DownloadTask downloadTask = new DownloadTask(activity);
        downloadTask.execute(mApkUrl);
    }

    @Override
    public void run() {
        mDialog.getContext().sendBroadcast(
                new Intent(Constants.ACTION_APP_LOADED));
        if (ApkUtils.isFirstRun(mDialog.getContext())) {
            // 如果是第一次进入,就显示新手引导页
            HelpDialog helpDialog = new HelpDialog(mDialog
                    .getContext());
            helpDialog.show();
        }
        mDialog.dismiss();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The negative button closes the activity only when the update is mandatory.
        if (which == AlertDialog.BUTTON_POSITIVE) {
            download();
        } else {
            if (mustUpdate) {
                activity.finish();
            }
        }
    }

    // 下载Apk的任务
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            // Cleared so the Cancel handler finds null until the new connection exists.
            connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // 判断是否有错误
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP "
                            + connection.getResponseCode() + " "
                            + connection.getResponseMessage();
                }

                // 总大小
                int fileLength = connection.getContentLength();

                input = connection.getInputStream();
                output = new FileOutputStream(path);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // 更新进度
                    if (fileLength > 0) {
                        // Computed in long so large files do not overflow: 2048 of 8192 bytes
                        // gives 25.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception, including one caused by Cancel, becomes the result string.
                return e.toString();
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // null marks success and makes onPostExecute open the saved file.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // 控制CPU不休眠
            PowerManager pm = (PowerManager) (context
                    .getSystemService(Context.POWER_SERVICE));
            // A partial wake lock keeps the CPU running during the download; onPostExecute
            // releases it.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
            dialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            dialog.setIndeterminate(false);
            dialog.setMax(100);
            dialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            dialog.dismiss();
            if (result != null) {
                // The result is exception or status text: one ending in a timeout message shows a
                // timeout toast, and any other failure is reported as cancelled.
                if (result.endsWith("(Connection timed out)")) {
                    Toast.makeText(context, "连接超时", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "下载取消", Toast.LENGTH_LONG).show();
                }
            } else {
                openFile(path);
            }
            // A mandatory update closes the activity whether or not the download succeeded.
            if (mustUpdate) {
                activity.finish();
            }
        }
    }
}
