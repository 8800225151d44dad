/*
 * Dagger factory for TransportScheduler. It holds one provider per constructor dependency, and
 * each get() resolves all five in order (executor, backend registry, uploader, event store, guard)
 * and builds a new scheduler from them. The static create method builds the factory without
 * calling its constructor directly, and createScheduler builds a scheduler without providers.
 */
package transport.runtime;

import dagger.internal.Factory;

import backends.BackendRegistry;

import scheduling.Uploader;

import persistence.EventStore;

import synchronization.Guard;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class TransportSchedulerFactory implements Factory<TransportScheduler> {
    /**
     * Each of these providers is queried on every get(), so the scheduler receives whatever
     * instance the provider returns at that moment.
     */
    private final Provider<Executor> executorProvider;
    private final Provider<BackendRegistry> backendRegistryProvider;
    private final Provider<Uploader> uploaderProvider;
    private final Provider<EventStore> eventStoreProvider;
    private final Provider<Guard> guardProvider;

    public TransportSchedulerFactory(
        Provider<Executor> executorProvider,
        Provider<BackendRegistry> backendRegistryProvider,
        Provider<Uploader> uploaderProvider,
        Provider<EventStore> eventStoreProvider,
        Provider<Guard> guardProvider) {
        this.executorProvider = executorProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.uploaderProvider = uploaderProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.guardProvider = guardProvider;
    }

    /**
     * Equivalent to the constructor; no provider is resolved until get() runs.
     */
    public static TransportSchedulerFactory create(
        Provider<Executor> executorProvider,
        Provider<BackendRegistry> backendRegistryProvider,
        Provider<Uploader> uploaderProvider,
        Provider<EventStore> eventStoreProvider,
        Provider<Guard> guardProvider) {
        return new TransportSchedulerFactory(
            executorProvider,
            backendRegistryProvider,
            uploaderProvider,
            eventStoreProvider,
            guardProvider);
    }

    /**
     * Nothing is cached here, so two get() calls yield two distinct TransportScheduler objects.
     */
    @Override
    public TransportScheduler get() {
        return createScheduler(
            executorProvider.get(),
            backendRegistryProvider.get(),
            uploaderProvider.get(),
            eventStoreProvider.get(),
            guardProvider.get());
    }

    /**
     * The arguments are passed in the order the TransportScheduler constructor expects: executor,
     * registry, uploader, event store, then guard.
     */
    public static TransportScheduler createScheduler(Executor executor,
                                                     BackendRegistry backendRegistry,
                                                     Uploader uploader,
                                                     EventStore eventStore,
                                                     Guard guard) {
        return new TransportScheduler(
            executor,
            backendRegistry,
            uploader,
            eventStore,
            guard);
    }
}
