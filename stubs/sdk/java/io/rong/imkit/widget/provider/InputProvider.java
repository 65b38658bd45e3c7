// Stand-in for the RongCloud IM kit (io.rong.imkit.widget.provider): input bar extensions.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {

    /** An entry of the input bar's extension panel. */
    public abstract static class ExtendProvider {

        public ExtendProvider(RongContext context) {
        }
    }
}
