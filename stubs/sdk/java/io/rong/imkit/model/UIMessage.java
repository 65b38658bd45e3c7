// Stand-in for the RongCloud IM kit (io.rong.imkit.model): a message as the kit shows it.
package io.rong.imkit.model;

public class UIMessage {
}
