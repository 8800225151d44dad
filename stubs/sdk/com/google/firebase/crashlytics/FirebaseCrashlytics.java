// Stand-in for Firebase Crashlytics (remote crash reporting): see README, Stand-ins.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase Crashlytics, a remote crash-reporting service: it keeps what it is given
 * in memory, and nothing leaves this machine.
 */
public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<>());
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public void log(String message) {
        messages.add(message);
    }

    /** What was recorded, oldest first. */
    public List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(exceptions);
    }

    public List<String> getLoggedMessages() {
        return new ArrayList<>(messages);
    }
}
