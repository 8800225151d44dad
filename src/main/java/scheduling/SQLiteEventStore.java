/*
 * Stores each event as a row of one table, tagged with its transport name and the clock's time,
 * and reads a transport's payloads back oldest first. The private constructor creates the table if
 * it does not exist, and create() builds the store on an in-memory database. The pending check
 * works by loading the whole batch and testing whether it is empty.
 */
package scheduling;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import core.Event;
import core.TransportContext;
import persistence.EventStore;
import time.Clock;

/** Keeps events in an SQLite database, each with the clock's time when it was persisted. */
public final class SQLiteEventStore implements EventStore {
    private final SQLiteDatabase database;
    private final Clock clock;

    private SQLiteEventStore(SQLiteDatabase database, Clock clock) {
        this.database = database;
        this.clock = clock;
        // _id is the rowid, which breaks ties between events stored in the same millisecond.
        database.execSQL("CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY, transport_name TEXT NOT NULL,"
                + " timestamp_ms INTEGER NOT NULL, payload BLOB NOT NULL)");
    }

    /** A store on an in-memory database. */
    public static SQLiteEventStore create(Clock clock) {
        return new SQLiteEventStore(SQLiteDatabase.create(null), clock);
    }

    @Override
    public void persist(TransportContext transportContext, Event event) {
        ContentValues values = new ContentValues();
        values.put("transport_name", transportContext.getTransportName());
        values.put("timestamp_ms", clock.getTime());
        values.put("payload", event.getPayload());
        // All three columns are NOT NULL, so a null name or payload makes insertOrThrow throw
        // SQLException.
        database.insertOrThrow("events", null, values);
    }

    @Override
    public boolean hasPendingEventsFor(TransportContext transportContext) {
        // A name with no stored rows gives an empty batch, so the answer is false.
        return !loadBatch(transportContext).isEmpty();
    }

    /** The stored payloads of the transport, oldest first. */
    public List<byte[]> loadBatch(TransportContext transportContext) {
        List<byte[]> payloads = new ArrayList<>();
        // try-with-resources closes the cursor even when reading fails.
        try (Cursor cursor = database.query("events", new String[]{"payload"}, "transport_name = ?",
                new String[]{transportContext.getTransportName()}, null, null, "timestamp_ms, _id")) {
            while (cursor.moveToNext()) {
                payloads.add(cursor.getBlob(0));
            }
        }
        return payloads;
    }
}
