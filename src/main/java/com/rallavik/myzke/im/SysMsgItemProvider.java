/*
 * Renders SysMsg system messages in a RongIM conversation as centered items with no portrait.
 * newView inflates the item layout and caches the title and content TextViews in a ViewHolder
 * stored as the view's tag. bindView splits the message text into a title and a body. A tap opens
 * the message's extra string in WebActivity, using the Context captured by newView.
 */
package com.rallavik.myzke.im;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallavik.myzke.R;
import com.rallavik.myzke.ui.WebActivity;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = SysMsg.class, showPortrait = false, centerInHorizontal = true)
public class SysMsgItemProvider extends IContainerItemProvider.MessageProvider<SysMsg> {

    /**
     * Holds only the split of the most recently bound message.
     */
    private String[] contents;
    private Context context;

    class ViewHolder {
        TextView tvTitle;
        TextView tvContent;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.sys_msg_conversation_item, null);
        ViewHolder holder = new ViewHolder();
        holder.tvTitle = (TextView) view.findViewById(R.id.sys_msg_conversation_title);
        holder.tvContent = (TextView) view.findViewById(R.id.sys_msg_conversation_content);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, SysMsg content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();

        // The limit of 2 splits at the first newline only: "Title\nA\nB" gives ["Title", "A\nB"].
        // Text with no newline gives a single element, so the body is set to "".
        contents = content.getContent().split("\n", 2);
        holder.tvTitle.setText(contents[0]);
        holder.tvContent.setText(contents.length > 1 ? contents[1] : "");
        // Every bind also sets the conversation screen's title through a static call.
        ConversationActivity.setTitle("系统消息");
    }

    @Override
    public Spannable getContentSummary(SysMsg data) {
        // Null data or empty text yields a null summary.
        if (data != null && !TextUtils.isEmpty(data.getContent())) {
            return new SpannableString(data.getContent());
        }
        return null;
    }

    @Override
    public void onItemClick(View view, int position, SysMsg content, UIMessage message) {
        Log.i("TAG", "extra:" + content.getExtra());
        // Relies on newView having run first, since that is where context is assigned.
        WebActivity.startWebActivity(context, content.getExtra());
    }

    @Override
    public void onItemLongClick(View view, int position, SysMsg content, UIMessage message) {
    }

}
