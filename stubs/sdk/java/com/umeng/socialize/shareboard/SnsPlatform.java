// Stand-in for the Umeng share SDK (com.umeng.socialize.shareboard.SnsPlatform): an entry of
// the share board.
package com.umeng.socialize.shareboard;

public class SnsPlatform {

    /** The platform's name, or the show word of a button added with ShareAction.addButton. */
    public String mShowWord;
}
