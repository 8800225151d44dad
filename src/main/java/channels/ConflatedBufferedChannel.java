/*
 * Overrides only the full-buffer step of its parent channel, so offers made while there is room or
 * a waiting receiver behave the same.
 */
package channels;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.channels.BufferOverflow;

/** A buffered channel whose full buffer drops the oldest or the newest element instead of refusing. */
public class ConflatedBufferedChannel extends BufferedChannel {
    private final BufferOverflow onBufferOverflow;

    public ConflatedBufferedChannel(int capacity, BufferOverflow onBufferOverflow, Function1 onUndeliveredElement) {
        super(capacity, onUndeliveredElement);
        this.onBufferOverflow = onBufferOverflow;
    }

    @Override
    protected boolean onFullBuffer(Object element) {
        switch (onBufferOverflow) {
            case DROP_OLDEST:
                // With capacity 2 holding a and b, offering c reports a as undelivered and leaves
                // b and c.
                undelivered(buffer.poll());
                buffer.add(element);
                return true;
            case DROP_LATEST:
                undelivered(element);
                return false;
            // Any other overflow mode refuses the element, like the parent.
            default:
                return false;
        }
    }
}
