// Stand-in for the Umeng share SDK (com.umeng.socialize.utils.ShareBoardlistener).
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {

    /** An entry of the board was tapped; share_media is null for an added button. */
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media);
}
