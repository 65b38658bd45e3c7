// Stand-in for the RongCloud IM client SDK (io.rong.imlib): a user's name and portrait.
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {

    /**
     * All three arguments are dropped, so no name or portrait is kept, unlike the real UserInfo.
     */
    public UserInfo(String userId, String name, Uri portraitUri) {
    }
}
