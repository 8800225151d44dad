/*
 * Creates the SQLiteEventStore by passing the given clock to SQLiteEventStore.create.
 */
package transport.runtime;

import scheduling.SQLiteEventStore;

import time.Clock;

/**
 * Provides the {@link SQLiteEventStore}.
 */
public abstract class EventStoreModule {

    static SQLiteEventStore provideEventStore(Clock clock) {
        return SQLiteEventStore.create(clock);
    }
}
