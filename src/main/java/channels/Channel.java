/*
 * Declares a channel that is both a send and a receive side, plus a shared holder whose default
 * buffer size is read once, when that holder class is first initialized.
 */
package channels;

import system.SystemProps;

public interface Channel extends SendChannel, ReceiveChannel {
    /**
     * Holds the default buffer size, read from a system property.
     */
    public static final ChannelDefaults Companion = ChannelDefaults.INSTANCE;
    public static final class ChannelDefaults {
        static final ChannelDefaults INSTANCE;
        private static final int defaultBuffer;

        public final int getDefaultBuffer() {
            return defaultBuffer;
        }

        private ChannelDefaults() {
        }

        static {
            INSTANCE = new ChannelDefaults();
            // Passes 64 as the fallback value, with 1 and 2147483646 as the bounds.
            defaultBuffer = SystemProps.getInt("kotlinx.coroutines.channels.defaultBuffer", 64, 1, 2147483646);
        }
    }

}
