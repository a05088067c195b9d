/*
 * Holds one recorded event and converts it to and from a JSON object keyed event, time and data,
 * with the segmentation map nested under data. fromJSON reverses toJSON but returns null for input
 * without a non-empty event name or whose fields fail to parse.
 */
package com.obdavex.youli.android.api;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hold event information
 */
public class Event {
    private static final String SEGMENTATION_KEY = "data";
    private static final String KEY_KEY = "event";
    private static final String TIMESTAMP_KEY = "time";

    public String key;
    public int timestamp;
    public Map<String, String> segmentation;

    JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_KEY, key);
            json.put(TIMESTAMP_KEY, timestamp);

            // The data key is left out entirely when there is no segmentation.
            if (segmentation != null) {
            	json.put(SEGMENTATION_KEY, new JSONObject(segmentation));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    static Event fromJSON(JSONObject json) {
        Event event = new Event();
        try {
            if (!json.isNull(KEY_KEY)) {
                event.key = json.getString(KEY_KEY);
            }
            // optInt yields 0 when time is missing or not numeric.
            event.timestamp = json.optInt(TIMESTAMP_KEY);
            if (!json.isNull(SEGMENTATION_KEY)) {
                JSONObject data = json.getJSONObject(SEGMENTATION_KEY);
                Map<String, String> segmentation = new HashMap<String, String>(data.length());
                @SuppressWarnings("unchecked")
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext()) {
                	String key = iterator.next();
                    // Null-valued entries are dropped; other values go through getString, so a
                    // number 5 is stored as "5".
                    if (!data.isNull(key)) {
                        segmentation.put(key, data.getString(key));
                    }
                }
                event.segmentation = segmentation;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            event = null;
        }
        // An empty event name is rejected even when parsing succeeded.
        if (event == null || event.key == null || event.key.length() <= 0) {
            event = null;
        }
        return event;
    }
}
