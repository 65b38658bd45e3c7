/*
 * Holds a system message's two strings, set once in the constructor and only read afterwards;
 * everything else about sending and storing it comes from MessageContent.
 */
package com.rallavik.myzke.im;

import io.rong.imlib.model.MessageContent;

/**
 * 系统消息: content is the title, a newline, then the text (SysMsgItemProvider splits it there);
 * extra is the URL a tap opens.
 */
public class SysMsg extends MessageContent {

    private String content;
    private String extra;

    public SysMsg(String content, String extra) {
        this.content = content;
        this.extra = extra;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }
}
