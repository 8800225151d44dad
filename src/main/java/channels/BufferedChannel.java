/*
 * Hands elements from offer to receive under the channel's lock. offer resumes the oldest waiting
 * receiver or buffers the element, receive takes from the buffer or suspends its coroutine as a
 * waiter, and cancel closes the channel. Subclasses decide what a full buffer does through
 * onFullBuffer.
 */
package channels;

import java.util.ArrayDeque;
import java.util.concurrent.CancellationException;

import core.Waiter;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;

/**
 * A channel with a buffer of {@code capacity} elements (Integer.MAX_VALUE: unlimited). An element is
 * handed to a waiting receiver first; with capacity 0 only a waiting receiver takes one.
 */
public class BufferedChannel implements Channel {
    protected final int capacity;
    protected final Function1 onUndeliveredElement;
    protected final ArrayDeque<Object> buffer = new ArrayDeque<>();
    /**
     * Suspended receivers in arrival order; offer resumes the first one.
     */
    private final ArrayDeque<WaiterEB> receivers = new ArrayDeque<>();
    private Throwable closeCause;
    private boolean closed;

    public BufferedChannel(int capacity, Function1 onUndeliveredElement) {
        this.capacity = capacity;
        this.onUndeliveredElement = onUndeliveredElement;
    }

    @Override
    public synchronized Object offer(Object element) {
        if (closed) {
            return false;
        }
        WaiterEB receiver = receivers.poll();
        if (receiver != null) {
            receiver.waiter.resume(element);
            return true;
        }
        // Capacity 0 never buffers: 0 < 0 is false, so with no waiting receiver the element goes
        // to onFullBuffer. With capacity 2 and two elements buffered, a third also goes there.
        if (buffer.size() < capacity) {
            buffer.add(element);
            return true;
        }
        return onFullBuffer(element);
    }

    /** What a full buffer does with a new element: here the offer fails. */
    protected boolean onFullBuffer(Object element) {
        return false;
    }

    protected void undelivered(Object element) {
        if (onUndeliveredElement != null) {
            onUndeliveredElement.invoke(element);
        }
    }

    @Override
    public synchronized Object poll() {
        // Returns null when the buffer is empty; it does not suspend or look at closed.
        return buffer.poll();
    }

    @Override
    public synchronized Object receive(Continuation completion) {
        if (!buffer.isEmpty()) {
            return buffer.poll();
        }
        // The buffer is read before the closed check, but cancel empties it, so after close this
        // throws.
        if (closed) {
            throw closedException();
        }
        receivers.add(new WaiterEB(new Waiter() {
            @Override
            public void resume(Object element) {
                completion.resumeWith(element);
            }

            @Override
            public void fail(Throwable cause) {
                completion.resumeWith(ResultKt.createFailure(cause));
            }
        }));
        // Tells the coroutine machinery that the caller stays suspended until offer or cancel
        // resumes the waiter.
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    @Override
    public boolean cancel(Throwable cause) {
        Object[] elements;
        WaiterEB[] waiting;
        synchronized (this) {
            if (closed) {
                return false;
            }
            closed = true;
            closeCause = cause;
            elements = buffer.toArray();
            buffer.clear();
            waiting = receivers.toArray(new WaiterEB[0]);
            receivers.clear();
        }
        for (Object element : elements) {
            undelivered(element);
        }
        for (WaiterEB receiver : waiting) {
            receiver.waiter.fail(cause());
        }
        return true;
    }

    private Throwable cause() {
        // With a null cause, waiters fail with a fresh CancellationException.
        return closeCause != null ? closeCause : new CancellationException("Channel was cancelled");
    }

    private RuntimeException closedException() {
        Throwable cause = cause();
        // A runtime cause is thrown as is; any other cause is wrapped as the cause of a
        // CancellationException.
        return cause instanceof RuntimeException ? (RuntimeException) cause
                : (RuntimeException) new CancellationException("Channel was cancelled").initCause(cause);
    }
}
