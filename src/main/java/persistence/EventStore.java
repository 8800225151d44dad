package persistence;

import core.Event;
import core.TransportContext;

/** Keeps events until they are uploaded. */
public interface EventStore {
    void persist(TransportContext transportContext, Event event);

    boolean hasPendingEventsFor(TransportContext transportContext);
}
