/*
 * Holds a chat user's IM id, name and avatar URL. The empty constructor leaves every field null
 * for later setters.
 */
package com.rallavik.myzke.im;

/**
 * A chat user: IM user id, nickname and avatar URL. rId is the row id when read from DBAdapter.
 */
public class Friend {

    /**
     * rId has a setter but no getter, so nothing here reads it back.
     */
    private int rId;
    private String userId;
    private String userName;
    private String portraitUri;

    public Friend() {
    }

    /**
     * This constructor fills every field except rId, which stays 0.
     */
    public Friend(String userId, String userName, String portraitUri) {
        this.userId = userId;
        this.userName = userName;
        this.portraitUri = portraitUri;
    }

    public void setrId(int rId) {
        this.rId = rId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }
}
