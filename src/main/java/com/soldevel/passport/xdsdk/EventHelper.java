package com.soldevel.passport.xdsdk;

import android.content.Context;

import com.soldevel.passport.xdsdk.utils.SP;

/**
 * The once-only events: remembers, across runs, which tracking events were sent.
 */
public class EventHelper {
    private static final String KEY_PREFIX = "tracked_event_";
    private static EventHelper instance;

    public static EventHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new EventHelper();
        }
        return instance;
    }

    /** True when key was tracked before; otherwise records it and answers false. */
    public synchronized boolean trackedEvent(Context ctx, String key) {
        if (SP.getBoolean(ctx, KEY_PREFIX + key, false)) {
            return true;
        }
        SP.putBoolean(ctx, KEY_PREFIX + key, true);
        return false;
    }
}
