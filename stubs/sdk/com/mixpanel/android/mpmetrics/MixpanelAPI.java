// Stand-in for the Mixpanel SDK (remote analytics): see README, Stand-ins.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Mixpanel SDK, a remote analytics service: tracked events are queued in memory
 * and flush empties the queue; nothing leaves this machine.
 */
public final class MixpanelAPI {
    private static final Map<String, MixpanelAPI> INSTANCES = new HashMap<>();

    private final String token;
    private final List<String> queue = new ArrayList<>();

    private MixpanelAPI(String token) {
        this.token = token;
    }

    /** One instance for each project token. */
    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        return INSTANCES.computeIfAbsent(token, MixpanelAPI::new);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        queue.add(eventName + " " + properties);
    }

    public synchronized void flush() {
        queue.clear();
    }

    /** The events tracked since the last flush. */
    public synchronized List<String> getQueuedEvents() {
        return new ArrayList<>(queue);
    }
}
