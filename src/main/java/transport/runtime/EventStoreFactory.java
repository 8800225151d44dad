/*
 * Dagger factory that builds an SQLiteEventStore: it takes a Clock from its provider and passes it
 * to EventStoreModule.
 */
package transport.runtime;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

import scheduling.SQLiteEventStore;

import time.Clock;

import javax.inject.Provider;

public final class EventStoreFactory implements Factory<SQLiteEventStore> {
    private final Provider<Clock> clock;

    public EventStoreFactory(Provider<Clock> clock) {
        this.clock = clock;
    }

    @Override
    public SQLiteEventStore get() {
        return provideEventStore(clock.get());
    }

    /**
     * Throws NullPointerException with the given message if the module returns null, so callers
     * never receive null. get() resolves the clock again and calls the module again on every call.
     */
    public static SQLiteEventStore provideEventStore(Clock clock) {
        return Preconditions.checkNotNull(
            EventStoreModule.provideEventStore(clock),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static EventStoreFactory create(Provider<Clock> clock) {
        return new EventStoreFactory(clock);
    }
}
