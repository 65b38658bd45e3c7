// Stand-in for the Umeng share SDK (com.umeng.socialize.media.UMImage): an image to share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    /**
     * Both arguments are dropped, so this image keeps no URL, unlike the real UMImage.
     */
    public UMImage(Context context, String url) {
    }
}
