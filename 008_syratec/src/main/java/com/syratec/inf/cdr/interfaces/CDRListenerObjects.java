package com.syratec.inf.cdr.interfaces;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The objects (sessions, participants) that each listener made for one proxy object, by listener
 * type.
 */
public class CDRListenerObjects<T> {

	private final Map<CDRListenerType, T> objects = new ConcurrentHashMap<CDRListenerType, T>();

	/** A null object (a listener that made none) removes the entry. */
	public void put(CDRListenerType type, T object) {
		// ConcurrentHashMap rejects null values, so a null object has to be a removal, not a put.
		if (object == null) {
			objects.remove(type);
		} else {
			objects.put(type, object);
		}
	}

	public void put(CDRListener listener, T object) {
		put(listener.getType(), object);
	}

	/**
	 * Null when none is held for that type.
	 */
	public T get(CDRListenerType type) {
		return objects.get(type);
	}
}
