package core;

/** A receiver suspended until a channel hands it an element or its close cause. */
public interface Waiter {
    void resume(Object element);

    void fail(Throwable cause);
}
