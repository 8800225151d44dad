package transport.runtime;

import api.TransportCallback;
import core.Event;
import core.TransportContext;

/** Schedules an event for delivery through its transport. */
public interface Scheduler {
    void send(TransportContext transportContext, Event event, TransportCallback callback);
}
