/*
 * Sending side of a channel: offering an element and cancelling with a cause.
 */
package channels;

public interface SendChannel {
    Object offer(Object element);

    boolean cancel(Throwable cause);
}
