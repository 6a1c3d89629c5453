/*
 * Keeps one ValueHolder per entity id, built by subclasses via createHolder, updating it on each
 * setValue and marking holders deleted once their id drops out of a given id set.
 */
package com.syratec.inf.dashboard.stats;

import com.syratec.inf.dashboard.metadata.EntityDataType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public abstract class ValueHolderMap<T> {
	EntityDataType<?> type;
	Map<Long, ValueHolder<T>> map = new HashMap<Long, ValueHolder<T>>();

	public ValueHolderMap(EntityDataType<?> type) {
		this.type = type;
	}

	EntityDataType<?> getEntityType() {
		return type;
	}

	public Map<Long, ValueHolder<T>> getMap() {
		return map;
	}

	public void clearChangeFlags() {
		synchronized (map) {
			for (ValueHolder<T> item : map.values()) {
				item.clearChangeFlag();
			}
		}
	}

	public abstract ValueHolder<T> createHolder(T value);

	/**
	 * A null id is stored under key 0, and an existing holder given an equal value only has its
	 * change flag cleared.
	 */
	public synchronized void setValue(Long id, T value) {
		if (id == null) {
			id = 0L;
		}
		synchronized (map) {
			ValueHolder<T> holder = map.get(id);
			if (holder == null) {
				holder = createHolder(value);				
				map.put(id, holder);
			} else {
				if (value.equals(holder.value)) {
					holder.clearChangeFlag();
				} else {
					holder.setValue(value);
				}
			}
		}
	}

	/**
	 * Only sets the deleted mark, never clears it, and tests each holder's own id rather than its
	 * map key.
	 */
	public void updateExistingEntityList(HashSet<Long> existingIds) {
		synchronized (map) {
			for (ValueHolder<T> item : map.values()) {
				Long id = item.getId();
				if (!item.deleted() && !existingIds.contains(id)) {
					item.deleted(true);
				}
			}
		}
	}
}
