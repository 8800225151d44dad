/*
 * Chooses the Uploader implementation by SDK level when one is requested.
 */
package transport.runtime;

import android.content.Context;
import android.os.Build;

import scheduling.AlarmManagerUploader;
import scheduling.JobSchedulerUploader;
import scheduling.SQLiteEventStore;
import scheduling.Uploader;

import persistence.EventStore;

import time.Clock;

/**
 * Provides the {@link Uploader} implementation.
 */
public abstract class TransportBackendModule {

    static Uploader provideUploader(Context context, EventStore eventStore,
                                    SQLiteEventStore sqliteEventStore, Clock clock) {
        // API 21 (LOLLIPOP) and later get JobSchedulerUploader; older devices get
        // AlarmManagerUploader, the only path that uses the clock. Both receive the same two event
        // stores.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new JobSchedulerUploader(context, eventStore, sqliteEventStore);
        }

        return new AlarmManagerUploader(context, eventStore, clock, sqliteEventStore);
    }
}
