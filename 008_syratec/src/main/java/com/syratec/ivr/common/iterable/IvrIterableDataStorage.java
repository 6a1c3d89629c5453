/*
 * Holds iterable lists and cursors per call under string names, in two separate maps. Each map is
 * created on its first put, so lookups made before any put return null. Putting a name again
 * replaces the earlier entry.
 */
package com.syratec.ivr.common.iterable;

import com.syratec.ivr.common.util.systeminfo.Cursor;

import java.util.HashMap;
import java.util.Map;

public class IvrIterableDataStorage {
	
	private Map<String, IvrIterableList<?>> storage;
	private Map<String, Cursor> cursors;
	
	public IvrIterableDataStorage() {
	}
	
	public void put(String name, IvrIterableList<?> data) {
		if (storage == null) {
			storage = new HashMap<>();
		}
		storage.put(name, data);
	}
	
	public void putCursor(String name, Cursor cursor) {
		if (cursors == null) {
			cursors = new HashMap<>();
		}
		cursors.put(name, cursor);
	}
	
	public IvrIterableList<?> get(String name) {
		if (storage == null) {
			return null;
		}
		return storage.get(name);
	}
	
	public Cursor getCursor(String name) {
		if (cursors == null) {
			return null;
		}
		return cursors.get(name);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getTyped(String name) {
		if (storage == null) {
			storage = new HashMap<>();
		}
		return (T) storage.get(name);
	}
}
