package backends;

import core.Event;

/** Prepares events for its remote backend. */
public interface TransportBackend {
    Event transform(Event event);
}
