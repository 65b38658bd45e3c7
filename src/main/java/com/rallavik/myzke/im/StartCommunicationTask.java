/*
 * Opens a one-to-one RongIM chat with a peer described by a JSON object. parseParam must run
 * before execute. It stores the peer's nickname, id and picture URL in fields, and records both
 * the peer and the current user from Self as Friend entries. It also pushes both profiles into
 * RongIM's user info cache, so the chat screen can show their names and portraits. execute then
 * starts a PRIVATE conversation with the stored id, using the nickname as the title.
 */
package com.rallavik.myzke.im;

import android.content.Context;
import android.net.Uri;

import com.umeng.socialize.utils.Log;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StartCommunicationTask {

    private Context context;
    private List<Friend> userIdList;
    private String nickname, userId, picURL;

    public StartCommunicationTask(Context context) {
        this.context = context;
        userIdList = new ArrayList<>();
    }

    /**
     * optString returns an empty string for a missing key, so an absent userId gives an empty id
     * rather than null. Any exception thrown in the block is printed and swallowed, and the fields
     * keep whatever was assigned before it.
     */
    public void parseParam(JSONObject communicationJson) {
        try {
            nickname = communicationJson.optString("nickname");
            userId = communicationJson.optString("userId");
            picURL = communicationJson.optString("picURL");

            Log.i("TAG", "nickname:" + nickname + ",userId:" + userId + ",picURL:" + picURL);

            // Each call appends two more entries; the list is never cleared.
            userIdList.add(new Friend(userId, nickname, picURL));
            // 把自己也加入
            Self self = Self.getInstance();
            userIdList.add(new Friend(self.getUserId(), self.getName(), self.getPortraitUri()));

            RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId, nickname, Uri.parse(picURL)));
            RongIM.getInstance().refreshUserInfoCache(new UserInfo(self.getUserId(), self.getName(),
                    Uri.parse(self.getPortraitUri())));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the userId and nickname set by parseParam; before that call both are null.
     */
    public void execute() {
        // 单聊
        RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, userId, nickname);
    }

}
