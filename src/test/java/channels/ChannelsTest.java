/*
 * Exercises channels made by Channels.createChannel and createChannelDefault. The tests cover
 * offer and poll against a bounded, unlimited or default buffer, the overflow policies, the
 * rendezvous hand-over to a suspended receiver, and cancellation. Each channel comes from the
 * channel helper, which records every element the channel gives up in the shared undelivered list,
 * so the tests can check what was dropped or handed back. The last test also checks
 * SystemProps.getInt.
 */
package channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.channels.BufferOverflow;
import system.SystemProps;

import org.junit.Test;

public class ChannelsTest {
    private final List<Object> undelivered = new ArrayList<>();

    /**
     * The lambda is the undelivered-element callback. JUnit builds a new test instance for each
     * test method, so each test starts with an empty list.
     */
    private Channel channel(int capacity, BufferOverflow overflow) {
        return Channels.createChannel(capacity, overflow, element -> {
            undelivered.add(element);
            return Unit.INSTANCE;
        });
    }

    /** A receiver's continuation that keeps what it is resumed with. */
    private static final class Receiver implements Continuation<Object> {
        /**
         * Holds a marker until resumeWith runs, so a test can tell whether the receiver was
         * resumed. A success arrives as the bare value and a failure as Result.Failure.
         */
        Object result = "nothing";

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            this.result = result;
        }
    }

    @Test
    public void bufferedChannelOffersPollsAndRefusesWhenFull() {
        Channel channel = channel(2, BufferOverflow.SUSPEND);
        assertEquals(true, channel.offer("a"));
        assertEquals(true, channel.offer("b"));
        assertEquals(false, channel.offer("c"));
        assertEquals("a", channel.poll());
        assertEquals("b", channel.receive(new Receiver()));
        assertNull(channel.poll());
        Channel unlimited = channel(Integer.MAX_VALUE, BufferOverflow.DROP_LATEST);
        for (int i = 0; i < 1000; i++) {
            assertEquals(true, unlimited.offer(i));
        }
        // Capacity -2 takes the default buffer: after 64 offers the next one is refused, matching
        // getDefaultBuffer of 64 checked in the last test.
        Channel byDefault = channel(-2, BufferOverflow.SUSPEND);
        for (int i = 0; i < 64; i++) {
            byDefault.offer(i);
        }
        assertEquals(false, byDefault.offer(64));
    }

    @Test
    public void overflowPoliciesDropTheOldestOrTheNewest() {
        // DROP_OLDEST accepts the third offer by evicting 1, which leaves 2 then 3; the evicted 1
        // goes to the undelivered list.
        Channel dropOldest = channel(2, BufferOverflow.DROP_OLDEST);
        dropOldest.offer(1);
        dropOldest.offer(2);
        assertEquals(true, dropOldest.offer(3));
        assertEquals(2, dropOldest.poll());
        assertEquals(3, dropOldest.poll());
        // DROP_LATEST refuses 2 and reports it as undelivered, so at this point the list reads 1,
        // 2.
        Channel dropLatest = channel(1, BufferOverflow.DROP_LATEST);
        dropLatest.offer(1);
        assertEquals(false, dropLatest.offer(2));
        assertEquals(1, dropLatest.poll());
        assertEquals(List.of(1, 2), undelivered);
        // Capacity -1 keeps only the newest element. Pairing it with DROP_LATEST is rejected with
        // IllegalArgumentException, and with DROP_OLDEST a capacity of 0 still holds one element.
        Channel conflated = channel(-1, BufferOverflow.SUSPEND);
        conflated.offer("old");
        conflated.offer("new");
        assertEquals("new", conflated.poll());
        assertThrows(IllegalArgumentException.class, () -> channel(-1, BufferOverflow.DROP_LATEST));
        Channel zeroDropping = channel(0, BufferOverflow.DROP_OLDEST);
        zeroDropping.offer("x");
        assertEquals("x", zeroDropping.poll());
    }

    @Test
    public void receiveSuspendsUntilAnOfferAndCapacityZeroOnlyHandsOver() {
        Channel rendezvous = channel(0, BufferOverflow.SUSPEND);
        // With no receiver waiting, a rendezvous channel has nowhere to put the element, so the
        // offer fails.
        assertEquals(false, rendezvous.offer("lost"));
        Receiver receiver = new Receiver();
        // receive returns the COROUTINE_SUSPENDED marker instead of a value. The offer below then
        // resumes this Receiver directly with the element, and nothing is left for poll.
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), rendezvous.receive(receiver));
        assertEquals(true, rendezvous.offer("handed"));
        assertEquals("handed", receiver.result);
        assertNull(rendezvous.poll());
    }

    @Test
    public void cancelHandsBackTheBufferAndFailsTheWaitingReceivers() {
        Channel buffered = channel(3, BufferOverflow.SUSPEND);
        buffered.offer("a");
        buffered.offer("b");
        IllegalStateException cause = new IllegalStateException("closed");
        // Only the first cancel reports true. The two buffered elements go to the undelivered list
        // in order, later offers fail, and receive throws.
        assertTrue(buffered.cancel(cause));
        assertFalse(buffered.cancel(cause));
        assertEquals(List.of("a", "b"), undelivered);
        assertEquals(false, buffered.offer("c"));
        assertThrows(IllegalStateException.class, () -> buffered.receive(new Receiver()));

        Channel empty = channel(1, BufferOverflow.SUSPEND);
        Receiver receiver = new Receiver();
        // A receiver suspended on an empty channel is resumed with a Result.Failure that carries
        // the very cause passed to cancel.
        empty.receive(receiver);
        empty.cancel(cause);
        assertSame(cause, ((Result.Failure) receiver.result).exception);
    }

    @Test
    public void defaultsMaskAndSystemProperty() {
        // With the fourth argument 7 the channel refuses an offer that nobody waits for; with 5 it
        // buffers the offer.
        Channel defaults = Channels.createChannelDefault(5, BufferOverflow.DROP_OLDEST, null, 7, null);
        assertEquals(false, defaults.offer("no receiver"));
        Channel keepsPolicy = Channels.createChannelDefault(5, BufferOverflow.DROP_OLDEST, null, 5, null);
        assertEquals(true, keepsPolicy.offer("buffered"));
        assertEquals(64, Channel.Companion.getDefaultBuffer());
        // An unset property yields the default 7. The value "9" parses within 1..10, while "11"
        // falls outside that range, so getInt throws.
        assertEquals(7, SystemProps.getInt("channels.test.unset", 7, 1, 10));
        System.setProperty("channels.test.value", "9");
        assertEquals(9, SystemProps.getInt("channels.test.value", 7, 1, 10));
        System.setProperty("channels.test.value", "11");
        assertThrows(IllegalStateException.class, () -> SystemProps.getInt("channels.test.value", 7, 1, 10));
    }
}
