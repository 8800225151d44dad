/*
 * Schedules an upload as a one-shot alarm that broadcasts to UploadAlarmReceiver. The broadcast
 * carries the transport name and attempt number, under the same extra keys as
 * JobSchedulerUploader. Nothing is scheduled while the event store has no pending events for the
 * transport. Each further attempt pushes the alarm 30 seconds later.
 */
package scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import core.TransportContext;
import persistence.EventStore;
import time.Clock;

/** Schedules a transport's upload with an AlarmManager alarm, where JobScheduler is missing. */
public final class AlarmManagerUploader implements Uploader {
    private final Context context;
    private final EventStore eventStore;
    private final Clock clock;
    private final SQLiteEventStore sqliteEventStore;

    public AlarmManagerUploader(Context context, EventStore eventStore, Clock clock, SQLiteEventStore sqliteEventStore) {
        this.context = context;
        this.eventStore = eventStore;
        this.clock = clock;
        this.sqliteEventStore = sqliteEventStore;
    }

    @Override
    public void upload(TransportContext transportContext, int attemptNumber) {
        if (!eventStore.hasPendingEventsFor(transportContext)) {
            return;
        }
        Intent intent = new Intent(context, UploadAlarmReceiver.class)
                .putExtra(JobSchedulerUploader.EXTRA_TRANSPORT_NAME, transportContext.getTransportName())
                .putExtra(JobSchedulerUploader.EXTRA_ATTEMPT, attemptNumber);
        // The alarm set below fires on the elapsed-realtime timeline, 30,000 ms per attempt after
        // the clock's time; attempt 3 fires 90,000 ms later.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.ELAPSED_REALTIME, clock.getTime() + 30_000L * attemptNumber, pending);
    }
}
