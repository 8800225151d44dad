package core;

/** The transport an event goes through, by its backend's name. */
public final class TransportContext {
    private final String transportName;

    public TransportContext(String transportName) {
        this.transportName = transportName;
    }

    public String getTransportName() {
        return transportName;
    }
}
