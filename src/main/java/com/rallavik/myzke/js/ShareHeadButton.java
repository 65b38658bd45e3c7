/*
 * Header share button configured by a JSON string under the key. fastjson parses it into a
 * ShareBean kept in a field. A click builds a Umeng share board whose platform list comes from the
 * Constants flags combined with the bean's share_type, plus one custom button. Choosing the custom
 * button copies text to the clipboard and launches a fixed app package. SMS shares the content
 * plus the URL and pings share_data_url straight away. Other platforms share with umShareListener
 * attached, and that listener pings share_data_url on success.
 */
package com.rallavik.myzke.js;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cc.android.util.Utils;
import com.rallavik.myzke.Constants;
import com.rallavik.myzke.bean.ShareBean;
import com.rallavik.myzke.ui.BaseFragment;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShareHeadButton extends HeadButton implements View.OnClickListener {

    private ShareBean shareBean;

    public ShareHeadButton(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void parseParams(JSONObject headBar, String key, int buttonId) {
        View button = findViewById(buttonId);
        if (button != null) {
            try {
                String share = headBar.optString(key);
                // The bean is parsed before the emptiness check. A parse exception is printed and
                // leaves the button's visibility unchanged.
                shareBean = JSON.parseObject(share, ShareBean.class);
                if (Utils.isEmpty(share))
                    button.setVisibility(View.GONE);
                else {
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(this);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Built from the share_img string; the same image is used by every platform branch.
        final UMImage image = new UMImage(fragment.getActivity(), shareBean.getShare_img());
        ShareAction sa = new ShareAction(fragment.getActivity()).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // The custom button is recognised by the showWord keyword passed to addButton
                // below.
                if (snsPlatform.mShowWord.equals("umeng_sharebutton_custom")) {
                    String content = shareBean.getShare_text();
                    ClipboardManager clip = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(content);
                    Toast.makeText(fragment.getActivity().getApplicationContext(), "已复制链接", Toast.LENGTH_SHORT).show();
                    //使用下面代码打开微信
                    Intent intent = fragment.getActivity().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                    // The launch intent is null when that package is not installed; only the copy
                    // and the toast happen then.
                    if (intent != null)
                        fragment.getActivity().startActivity(intent);
                } else if (share_media.equals(SHARE_MEDIA.SMS)) {
                    // The SMS text is share_content directly followed by share_url. No callback is
                    // set, so the notify request below is sent as soon as share() is called,
                    // whatever the outcome.
                    new ShareAction(fragment.getActivity()).setPlatform(share_media)
                            .withMedia(image)
                            .withText(shareBean.getShare_content() + shareBean.getShare_url())
                            .withTargetUrl(shareBean.getShare_url())
                            .withTitle(shareBean.getShare_title())
                            .share();
                    // 分享通知
                    RequestParams params = new RequestParams(shareBean.getShare_data_url() + share_media.toString());
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } else {
                    new ShareAction(fragment.getActivity()).setPlatform(share_media)
                            .withMedia(image)
                            .withText(shareBean.getShare_content())
                            .withTargetUrl(shareBean.getShare_url())
                            .withTitle(shareBean.getShare_title())
                            .setCallback(umShareListener).share();
                }
            }
        });

        // A platform family is offered only when both its global flag and the bean's share_type
        // value equal 1. For example, flags weixin=1, qq=0, sina=1 with matching bean values give
        // weixin=1, qq=0, sina=1, so the branch with WEIXIN, WEIXIN_CIRCLE, SINA and SMS is
        // chosen.
        int weixin = 0, qq = 0, sina = 0;
        if (Constants.weixin == 1) {
            // When a flag is 1, getShare_type() must be non-null here.
            weixin = shareBean.getShare_type().getWeixin();
        }
        if (Constants.qq == 1) {
            qq = shareBean.getShare_type().getQqzone();
        }
        if (Constants.sina == 1) {
            sina = shareBean.getShare_type().getSinaweibo();
        }

        // SMS is appended to every list. If all three values are 0, setDisplayList is never called
        // and the board keeps its default list.
        if (weixin == 1 && qq == 1 && sina == 1) {
            sa.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.SMS);
        } else if (weixin == 1 && qq == 1) {
            sa.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS);
        } else if (weixin == 1 && sina == 1) {
            sa.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.SMS);
        } else if (qq == 1 && sina == 1) {
            sa.setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.SMS);
        } else if (qq == 1) {
            sa.setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.SMS);
        } else if (sina == 1) {
            sa.setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.SMS);
        } else if (weixin == 1) {
            sa.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SMS);
        }

        // Adds the custom entry whose keyword the board callback above matches.
        sa.addButton("umeng_sharebutton_custom", "umeng_sharebutton_custom",
                "link_allshare_normal", "link_allshare_normal");
        sa.open();
    }

    /**
     * Attached only on the non-SMS, non-custom path.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.i("TAG", shareBean.getShare_data_url());
            Toast.makeText(fragment.getActivity(), "分享成功啦", Toast.LENGTH_SHORT).show();
            // 分享通知
            RequestParams params = new RequestParams(shareBean.getShare_data_url() + platform.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Appends the throwable's message to the failure toast.
            Toast.makeText(fragment.getActivity(), "分享失败了 π__π" + t.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(fragment.getActivity(), " 分享取消了 ", Toast.LENGTH_SHORT).show();
        }
    };
}
