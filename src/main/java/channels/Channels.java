package channels;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.channels.BufferOverflow;

/**
 * Creates a channel with the specified buffer capacity.
 * A capacity of -2 uses the default buffer size, -1 the conflated form.
 *
 * @throws IllegalArgumentException when the conflated capacity is combined with a non-default overflow policy
 */

public abstract class Channels {
   public static final Channel createChannel(int capacity, BufferOverflow onBufferOverflow, Function1 onUndeliveredElement) {
        BufferedChannel channel;
        if (capacity != -2) {
            if (capacity != -1) {
                if (capacity != 0) {
                    // Integer.MAX_VALUE always gives an unlimited BufferedChannel and ignores the
                    // overflow policy. Other sizes use ConflatedBufferedChannel unless the policy
                    // is SUSPEND.
                    channel = (capacity != Integer.MAX_VALUE ? (onBufferOverflow == BufferOverflow.SUSPEND ? new BufferedChannel(capacity, onUndeliveredElement) : new ConflatedBufferedChannel(capacity, onBufferOverflow, onUndeliveredElement)) : new BufferedChannel(Integer.MAX_VALUE, onUndeliveredElement));
                } else {
                    // With zero capacity, a non-SUSPEND policy gets a one-element buffer instead.
                    channel = (onBufferOverflow == BufferOverflow.SUSPEND ? new BufferedChannel(0, onUndeliveredElement) : new ConflatedBufferedChannel(1, onBufferOverflow, onUndeliveredElement));
                }
            } else {
                if (onBufferOverflow != BufferOverflow.SUSPEND) {
                    throw new IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow");
                }

                // Conflated means a one-element buffer that drops its oldest element.
                channel = new ConflatedBufferedChannel(1, BufferOverflow.DROP_OLDEST, onUndeliveredElement);
            }
        } else {
            // The default size applies only with SUSPEND; other policies get a one-element buffer.
            channel = (onBufferOverflow == BufferOverflow.SUSPEND ? new BufferedChannel(Channel.Companion.getDefaultBuffer(), onUndeliveredElement) : new ConflatedBufferedChannel(1, onBufferOverflow, onUndeliveredElement));
        }

        return channel;
    }

    // Each set bit of the mask replaces the matching argument with its default.
    public static Channel createChannelDefault(int capacity, BufferOverflow onBufferOverflow, Function1 onUndeliveredElement, int mask, Object marker) {
        // Mask bit 1 sets capacity 0, bit 2 sets SUSPEND, and bit 4 clears the callback. For
        // example, mask 5 keeps only the passed overflow policy.
        if ((mask & 1) != 0) {
            capacity = 0;
        }

        if ((mask & 2) != 0) {
            onBufferOverflow = BufferOverflow.SUSPEND;
        }

        if ((mask & 4) != 0) {
            onUndeliveredElement = null;
        }

        return Channels.createChannel(capacity, onBufferOverflow, onUndeliveredElement);
    }
}
