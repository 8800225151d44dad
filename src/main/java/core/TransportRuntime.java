package core;

/** The transport runtime; its name is the scheduler's logger name. */
public final class TransportRuntime {
    private TransportRuntime() {
    }
}
