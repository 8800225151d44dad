package backends;

/** The transport backends by transport name. */
public interface BackendRegistry {
    /** The backend registered for the name, or null. */
    TransportBackend get(String transportName);
}
