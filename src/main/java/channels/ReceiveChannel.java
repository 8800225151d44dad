/*
 * Receiving side of a channel: a continuation-based receive and a poll.
 */
package channels;

import kotlin.coroutines.Continuation;

public interface ReceiveChannel {
    Object receive(Continuation completion);

    Object poll();
}
