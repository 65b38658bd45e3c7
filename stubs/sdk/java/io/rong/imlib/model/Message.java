// Stand-in for the RongCloud IM client SDK (io.rong.imlib): a received message.
package io.rong.imlib.model;

/**
 * Holds only type, sender and content, fixed at construction, whereas the SDK's Message also has a
 * target id, a sent time and setters.
 */
public class Message {

    private final Conversation.ConversationType conversationType;
    private final String senderUserId;
    private final MessageContent content;

    public Message(Conversation.ConversationType conversationType, String senderUserId, MessageContent content) {
        this.conversationType = conversationType;
        this.senderUserId = senderUserId;
        this.content = content;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }
}
