/*
 * Dagger factory that, on each get(), resolves the context, event store, SQLite event store and
 * clock from their providers and hands them to TransportBackendModule, which picks the Uploader by
 * SDK level.
 */
package transport.runtime;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

import scheduling.SQLiteEventStore;
import scheduling.Uploader;

import persistence.EventStore;

import time.Clock;

import android.content.Context;

import javax.inject.Provider;

public final class UploaderFactory implements Factory<Uploader> {
    private final Provider<Context> contextProvider;
    private final Provider<EventStore> eventStoreProvider;
    private final Provider<SQLiteEventStore> sqliteEventStoreProvider;
    private final Provider<Clock> clockProvider;

    public UploaderFactory(
        Provider<Context> contextProvider,
        Provider<EventStore> eventStoreProvider,
        Provider<SQLiteEventStore> sqliteEventStoreProvider,
        Provider<Clock> clockProvider) {
        this.contextProvider = contextProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.sqliteEventStoreProvider = sqliteEventStoreProvider;
        this.clockProvider = clockProvider;
    }

    /**
     * Only stores the providers; nothing is resolved until get() runs.
     */
    public static UploaderFactory create(
        Provider<Context> contextProvider,
        Provider<EventStore> eventStoreProvider,
        Provider<SQLiteEventStore> sqliteEventStoreProvider,
        Provider<Clock> clockProvider) {
        return new UploaderFactory(
            contextProvider, eventStoreProvider, sqliteEventStoreProvider, clockProvider);
    }

    /**
     * All four providers are queried on every call, including the clock, which the SDK 21 and
     * later path does not use.
     */
    @Override
    public Uploader get() {
        return provideUploader(
            contextProvider.get(),
            eventStoreProvider.get(),
            sqliteEventStoreProvider.get(),
            clockProvider.get());
    }

    /**
     * A null module result is rejected with a NullPointerException carrying the given message, so
     * get() never returns null.
     */
    public static Uploader provideUploader(Context context, EventStore eventStore,
                                           SQLiteEventStore sqliteEventStore, Clock clock) {
        return Preconditions.checkNotNull(
            TransportBackendModule.provideUploader(context, eventStore, sqliteEventStore, clock),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
