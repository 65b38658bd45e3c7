// Stand-in for the RongCloud IM client SDK (io.rong.imlib): conversation model.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {

    public enum ConversationType {
        /**
         * Only five types exist here; the real enum has more, such as CHATROOM.
         */
        PRIVATE, DISCUSSION, GROUP, SYSTEM, CUSTOMER_SERVICE;

        /** The lower-case name used in rong:// URIs, e.g. "private". */
        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
