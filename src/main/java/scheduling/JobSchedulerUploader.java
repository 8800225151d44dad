/*
 * Schedules an upload as a JobScheduler job run by UploadJobService. The job waits for any network
 * and for a minimum delay of 30 seconds per attempt, and carries the transport name and attempt
 * number in its extras. Nothing is scheduled while the event store has no pending events for the
 * transport.
 */
package scheduling;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import core.TransportContext;
import persistence.EventStore;

/** Schedules a transport's upload as a JobScheduler job that needs a network. */
public final class JobSchedulerUploader implements Uploader {
    /**
     * These extra keys are also used by AlarmManagerUploader for its broadcast intent.
     */
    public static final String EXTRA_TRANSPORT_NAME = "transportName";
    public static final String EXTRA_ATTEMPT = "attemptNumber";

    private final Context context;
    private final EventStore eventStore;
    private final SQLiteEventStore sqliteEventStore;

    public JobSchedulerUploader(Context context, EventStore eventStore, SQLiteEventStore sqliteEventStore) {
        this.context = context;
        this.eventStore = eventStore;
        this.sqliteEventStore = sqliteEventStore;
    }

    @Override
    public void upload(TransportContext transportContext, int attemptNumber) {
        if (!eventStore.hasPendingEventsFor(transportContext)) {
            return;
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putString(EXTRA_TRANSPORT_NAME, transportContext.getTransportName());
        extras.putInt(EXTRA_ATTEMPT, attemptNumber);
        // The job id is the transport name's hashCode, so scheduling again for a transport
        // replaces its pending job. Latency grows with the attempt: attempt 0 runs once a network
        // is there, and attempt 2 waits at least 60,000 ms.
        JobInfo job = new JobInfo.Builder(transportContext.getTransportName().hashCode(),
                new ComponentName(context, UploadJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(30_000L * attemptNumber)
                .setExtras(extras)
                .build();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
    }
}
