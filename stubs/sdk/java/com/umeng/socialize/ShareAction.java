// Stand-in for the Umeng share SDK (com.umeng.socialize.ShareAction): a share board and a
// share through the system's SMS and send intents.
package com.umeng.socialize;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareAction {

    private final Activity activity;
    private ShareBoardlistener boardListener;
    private final List<SHARE_MEDIA> displayList = new ArrayList<SHARE_MEDIA>();
    private final List<String> addedShowWords = new ArrayList<String>();
    private SHARE_MEDIA platform;
    private String text;
    private String targetUrl;
    private String title;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList.clear();
        displayList.addAll(Arrays.asList(list));
        return this;
    }

    /** Adds a board entry of the app's own; the icons are not drawn. */
    public ShareAction addButton(String showWord, String keyWord, String icon, String grayIcon) {
        addedShowWords.add(showWord);
        return this;
    }

    /**
     * Shows the board: a dialog with a button per platform of the display list (its name, the
     * SHARE_MEDIA as tag) and per added button (its show word). A tap closes the board and
     * calls the board callback.
     */
    public void open() {
        final Dialog board = new Dialog(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final SHARE_MEDIA media : displayList) {
            list.addView(boardButton(board, media.name(), media));
        }
        for (String showWord : addedShowWords) {
            list.addView(boardButton(board, showWord, null));
        }
        board.setContentView(list);
        board.show();
    }

    private Button boardButton(final Dialog board, final String showWord, final SHARE_MEDIA media) {
        Button button = new Button(activity);
        button.setText(showWord);
        button.setTag(media);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                board.dismiss();
                if (boardListener != null) {
                    SnsPlatform snsPlatform = new SnsPlatform();
                    snsPlatform.mShowWord = showWord;
                    boardListener.onclick(snsPlatform, media);
                }
            }
        });
        return button;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    /**
     * The image is dropped and never reaches the share intent. The real ShareAction attaches it to
     * the shared content.
     */
    public ShareAction withMedia(UMImage media) {
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.targetUrl = url;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * SMS opens the SMS app with the text. The other platforms send the title, text and URL to
     * the platform's app when it is installed and report onResult, else onError.
     */
    public void share() {
        // The SMS branch sends only the text, leaving out the title and URL. onResult is reported
        // as soon as the SMS app starts, before the user has sent anything.
        if (platform == SHARE_MEDIA.SMS) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", text);
            activity.startActivity(intent);
            if (callback != null)
                callback.onResult(platform);
            return;
        }
        String pkg, appName;
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                pkg = "com.tencent.mm";
                appName = "微信";
                break;
            case QQ:
            case QZONE:
                pkg = "com.tencent.mobileqq";
                appName = "QQ";
                break;
            default:
                pkg = "com.sina.weibo";
                appName = "新浪微博";
                break;
        }
        if (activity.getPackageManager().getLaunchIntentForPackage(pkg) == null) {
            if (callback != null)
                callback.onError(platform, new Exception("未安装" + appName));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, targetUrl == null ? text : text + " " + targetUrl);
        intent.setPackage(pkg);
        activity.startActivity(intent);
        // onResult comes once the send intent has started, whatever the user then does in the
        // other app. onCancel is never called here, while the real SDK calls it for a share the
        // user backs out of.
        if (callback != null)
            callback.onResult(platform);
    }
}
