/*
 * Stores pending events under one preferences key as JSON array text. Each add reads the whole
 * array, appends one event and writes it back, and removal drops the key. The public methods are
 * synchronized on the instance, so their read-modify-write steps don't interleave.
 */
package com.obdavex.youli.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the events not sent yet in preferences, as one JSON array of Event.toJSON objects, so
 * they outlive the process.
 */
public class DataStorage {

    private static final String PREFERENCES = "FYDATA_STORE";
    private static final String EVENTS_KEY = "EVENTS";

    /**
     * All events live in one string value, so every read parses and every write rewrites the whole
     * list.
     */
    private final SharedPreferences preferences;

    public DataStorage(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The stored events, each as its JSON text.
     */
    public synchronized String[] events() {
        JSONArray array = stored();
        String[] events = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            // optString turns each element into text; an object gives its JSON text.
            events[i] = array.optString(i);
        }
        return events;
    }

    /**
     * The stored events; entries that Event.fromJSON rejects are skipped.
     */
    public synchronized List<Event> eventsList() {
        JSONArray array = stored();
        List<Event> list = new ArrayList<Event>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            // Elements that are not JSON objects are skipped before any parse.
            Event event = json == null ? null : Event.fromJSON(json);
            if (event != null) {
                list.add(event);
            }
        }
        return list;
    }

    public synchronized void addEvent(String key, Map<String, String> segmentation, int timestamp) {
        Event event = new Event();
        event.key = key;
        event.segmentation = segmentation;
        event.timestamp = timestamp;
        // The lock keeps two adds on this instance from losing each other's event.
        JSONArray array = stored();
        array.put(event.toJSON());
        // commit writes synchronously, so the event is stored when addEvent returns.
        preferences.edit().putString(EVENTS_KEY, array.toString()).commit();
    }

    public synchronized void removeEvents() {
        // This drops every stored event, including any added since the caller last read them.
        preferences.edit().remove(EVENTS_KEY).commit();
    }

    private JSONArray stored() {
        try {
            // A missing key reads as an empty array, and unparsable text also reads as empty, so
            // the next add overwrites it.
            return new JSONArray(preferences.getString(EVENTS_KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
