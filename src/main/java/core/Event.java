package core;

/** An event to deliver: its payload bytes. */
public final class Event {
    private final byte[] payload;

    public Event(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
