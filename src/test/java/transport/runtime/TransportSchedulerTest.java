/*
 * Checks that TransportScheduler.send, built from factories with an inline executor, a fixed clock
 * and a guard that logs entering and leaving, passes the event through the backend the registry
 * names, stores the result in one critical section and schedules one upload job. An unknown
 * transport or a throwing backend must reach the callback with nothing stored, guarded or
 * scheduled.
 */
package transport.runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.valsalia.cds.AppTestBase;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backends.BackendRegistry;
import core.Event;
import core.TransportContext;
import persistence.EventStore;
import scheduling.SQLiteEventStore;
import scheduling.Uploader;
import synchronization.Guard;

import org.junit.Test;

public class TransportSchedulerTest extends AppTestBase {
    private final List<Exception> results = new ArrayList<>();
    private final List<String> critical = new ArrayList<>();
    private final SQLiteEventStore store = EventStoreFactory.create(() -> () -> 1234L).get();
    /**
     * Records each critical section so a test can see that the guard was entered once, or never.
     */
    private final Guard guard = new Guard() {
        @Override
        public <T> T runCriticalSection(CriticalSection<T> section) {
            critical.add("enter");
            T result = section.execute();
            critical.add("leave");
            return result;
        }
    };

    private TransportScheduler scheduler(BackendRegistry registry) {
        Uploader uploader = UploaderFactory.create(() -> app, () -> store, () -> store, () -> () -> 1234L).get();
        // Runnable::run runs each task on the calling thread, so assertions can follow send
        // directly.
        return TransportSchedulerFactory.create(() -> Runnable::run, () -> registry, () -> uploader, () -> (EventStore) store, () -> guard).get();
    }

    private JobScheduler jobs() {
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Test
    public void knownTransportStoresTheTransformedEventAndSchedulesItsUpload() {
        BackendRegistry registry = name -> "crash".equals(name)
                ? event -> new Event(("sealed:" + new String(event.getPayload(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8))
                : null;
        TransportContext crash = new TransportContext("crash");
        scheduler(registry).send(crash, new Event("hello".getBytes(StandardCharsets.UTF_8)), results::add);
        assertEquals(1, results.size());
        // A null in the callback means the send succeeded.
        assertNull(results.get(0));
        assertEquals(List.of("enter", "leave"), critical);
        // The store holds the backend's output, not the original payload.
        assertArrayEquals("sealed:hello".getBytes(StandardCharsets.UTF_8), store.loadBatch(crash).get(0));
        List<JobInfo> pending = jobs().getAllPendingJobs();
        assertEquals(1, pending.size());
        // The job's extras carry the transport name and the first attempt number, 1.
        assertEquals("crash", pending.get(0).getExtras().getString("transportName"));
        assertEquals(1, pending.get(0).getExtras().getInt("attemptNumber"));
    }

    @Test
    public void unknownTransportAndFailingBackendReachTheCallback() {
        TransportContext unknown = new TransportContext("unknown");
        scheduler(name -> null).send(unknown, new Event(new byte[]{1}), results::add);
        // Nothing is stored when the registry has no backend for the name.
        assertTrue(results.get(0) instanceof IllegalArgumentException);
        assertTrue(store.loadBatch(unknown).isEmpty());
        IllegalStateException broken = new IllegalStateException("broken backend");
        scheduler(name -> event -> {
            throw broken;
        }).send(new TransportContext("crash"), new Event(new byte[]{2}), results::add);
        // The backend's own exception reaches the callback, at index 1 because both sends share
        // results.
        assertEquals(broken, results.get(1));
        // Neither failure enters the guard or leaves a pending job.
        assertTrue(critical.isEmpty());
        assertTrue(jobs().getAllPendingJobs().isEmpty());
    }
}
