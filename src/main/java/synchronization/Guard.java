package synchronization;

/** Runs a piece of work as one critical section over the event store. */
public interface Guard {
    <T> T runCriticalSection(CriticalSection<T> criticalSection);

    interface CriticalSection<T> {
        T execute();
    }
}
