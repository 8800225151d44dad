/*
 * Takes events on the caller's thread and processes them on the executor. The backend registered
 * under the context's transport name transforms each event. Then, inside the guard's critical
 * section, the event store persists the event and the uploader is asked to upload. Results reach
 * the caller only through the callback, which gets null on success and the exception on failure.
 */
package transport.runtime;

import core.Event;
import core.TransportContext;
import core.TransportRuntime;

import api.TransportCallback;

import backends.BackendRegistry;
import backends.TransportBackend;

import scheduling.Uploader;

import persistence.EventStore;

import synchronization.Guard;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * Schedules events: each event is transformed by its backend, persisted in the event store
 * and handed to the uploader.
 */
public class TransportScheduler implements Scheduler {

    /**
     * Logs under TransportRuntime's class name rather than this class's.
     */
    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
    private final Executor executor;
    private final BackendRegistry backendRegistry;
    private final Uploader uploader;
    private final EventStore eventStore;
    private final Guard guard;

    public TransportScheduler(
            Executor executor,
            BackendRegistry backendRegistry,
            Uploader uploader,
            EventStore eventStore,
            Guard guard) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.uploader = uploader;
        this.eventStore = eventStore;
        this.guard = guard;
    }

    @Override
    public void send(TransportContext transportContext, Event event, TransportCallback callback) {
        // Returns at once. Registry lookup, transform and storage all happen later on the
        // executor, so the callback may run on another thread.
        executor.execute(() -> scheduleEvent(transportContext, callback, event));
    }

    private void scheduleEvent(
            TransportContext transportContext, TransportCallback callback, Event event) {
        try {
            TransportBackend backend = backendRegistry.get(transportContext.getTransportName());
            // An unregistered transport name is reported through the callback as an
            // IllegalArgumentException; nothing is stored or uploaded.
            if (backend == null) {
                String message =
                        String.format("Transport backend '%s' is not registered",
                                transportContext.getTransportName());
                logger.warning(message);
                callback.onResult(new IllegalArgumentException(message));
                return;
            }

            // The transform runs first and outside the critical section; only persistence and the
            // upload request run under the guard.
            Event transformed = backend.transform(event);
            guard.runCriticalSection(() -> enqueueEvent(transportContext, transformed));
            callback.onResult(null);
        } catch (Exception ex) {
            logger.warning("Error scheduling event " + ex.getMessage());
            callback.onResult(ex);
        }
    }

    /**
     * Persists first and then requests the upload, so the uploader is called only after the event
     * is stored. The upload call passes 1 as its second argument.
     */
    private Object enqueueEvent(TransportContext transportContext, Event event) {
        eventStore.persist(transportContext, event);
        uploader.upload(transportContext, 1);
        return null;
    }
}
