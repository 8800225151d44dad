package scheduling;

import core.TransportContext;

/** Arranges the upload of a transport's stored events. */
public interface Uploader {
    void upload(TransportContext transportContext, int attemptNumber);
}
