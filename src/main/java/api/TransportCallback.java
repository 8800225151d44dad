package api;

/** Told how scheduling an event went: null when it is stored, else the error. */
public interface TransportCallback {
    void onResult(Exception error);
}
