/*
 * Keeps a static registry of upload-file listeners keyed by event id and passes events to them.
 * addEventUpdateListener keeps one listener per class for a key, while addChatEventUpdateListener
 * keeps every one. dispatch looks up the event's id in the shared mapListener and calls that key's
 * listeners in the order they were added.
 */
package com.evtenor.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UploadFileEventCenter {

	private static String TAG = "UploadFileEventCenter";
	/**
	 * Holds each key's listeners in registration order; a key appears only after its first add.
	 */
	static Map<Short, ArrayList<UploadFileEventUpdateListener>> mapListener = new HashMap<Short, ArrayList<UploadFileEventUpdateListener>>();

	/**
	 * Listeners run on the calling thread; an id with no list is dropped. Adding or removing under
	 * the same key from inside a listener would break the for-each over the ArrayList.
	 */
	public static void dispatch(Event evt) {
		ArrayList<UploadFileEventUpdateListener> listeners = mapListener
				.get(evt.getId());
		if (listeners == null)
			return;
		for (UploadFileEventUpdateListener l : listeners) {
			l.uploadFileUpdate(evt);
		}
	}
	public static void addEventUpdateListener(Short key,
			UploadFileEventUpdateListener listener) {
		ArrayList<UploadFileEventUpdateListener> listeners = mapListener
				.get(key);
		if (listeners == null) {
			listeners = new ArrayList<UploadFileEventUpdateListener>();
		}
		// only one listener per class is registered for a key
		for (int i = 0; i < listeners.size(); i++) {
			// Matching is by runtime class, not by instance: if key 5 already holds one instance
			// of a class, a second instance of that class under key 5 is ignored.
			if (listeners.get(i).getClass().equals(listener.getClass())) {
				mapListener.put(key, listeners);
				return;
			}

		}
		listeners.add(listener);
		mapListener.put(key, listeners);

	}
	public static void addChatEventUpdateListener(Short key,
			UploadFileEventUpdateListener listener) {
		ArrayList<UploadFileEventUpdateListener> listeners = mapListener
				.get(key);
		if (listeners == null) {
			listeners = new ArrayList<UploadFileEventUpdateListener>();
		}
		listeners.add(listener);
		mapListener.put(key, listeners);

	}
	public static void removeListener(Short key,
			UploadFileEventUpdateListener listener) {
		if (mapListener.containsKey(key)) {
			ArrayList<UploadFileEventUpdateListener> listeners = mapListener
					.get(key);
			for (int i = 0; i < listeners.size(); i++) {
				// ArrayList.remove(Object) drops at most the first equal entry on each pass, and
				// the list shrinks as entries go; a key that is absent leaves the map unchanged.
				listeners.remove(listener);

			}

		}
	}
	
	
}
