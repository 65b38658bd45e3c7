// Stand-in for the RongCloud IM client SDK (io.rong.imlib): base of every message body.
package io.rong.imlib.model;

public abstract class MessageContent {
}
