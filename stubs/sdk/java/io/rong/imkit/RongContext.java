// Stand-in for the RongCloud IM kit (io.rong.imkit.RongContext): the kit's context, set up by
// RongIM.init.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {

    private static RongContext sInstance;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        sInstance = new RongContext(context);
    }

    /** The kit's context, or null before RongIM.init. */
    public static RongContext getInstance() {
        return sInstance;
    }
}
