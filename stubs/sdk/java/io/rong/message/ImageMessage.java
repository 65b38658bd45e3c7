// Stand-in for the RongCloud IM client SDK (io.rong.message): an image message.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
}
