package com.obdavex.youli.android.api;

import java.util.List;
import java.util.Map;

/**
 * Manager for event logs
 * Keeps track of all the events that have not been submitted yet, storing them in DataStorage.
 */

public class EventQueue {

	/**
	 * Used to persist recorded events
	 */
	private final DataStorage storage;

	/**
	 * Default constructor
	 * @param eventStorage storage to use for persisting events
	 */
	public EventQueue(DataStorage eventStorage) {
		this.storage = eventStorage;
	}

	/**
	 * Get total number of the stored events
	 * @return total number of the stored events
	 */
	public int size() {
		return storage.events().length;
	}

	/**
	 * Reading drains the storage: the events returned are removed, so a second call gives none of
	 * them back.
	 */
	public List<Event> events() {
		synchronized (storage) {
			List<Event> list = storage.eventsList();
			storage.removeEvents();
			return list;
		}
	}

	/**
	 * Record an event into the storage with the current timestamp.
	 * @param key name of the event
	 * @param segmentation key-value pairs defining the segmentation of this event
	 */
	public void recordEvent(String key, Map<String, String> segmentation) {
		// The timestamp is kept as an int, so the value from getCurrentTimestamp must be a whole
		// number that fits in int, or Integer.valueOf throws.
		int timestamp = Integer.valueOf(FYUtils.getCurrentTimestamp());
		storage.addEvent(key, segmentation, timestamp);
	}
}
