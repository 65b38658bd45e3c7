// Stand-in for the RongCloud IM client SDK (io.rong.message): a voice message.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
}
