/*
 * Routes batch updates and removals to the ObjectStorage that an ObjectsCache holds for a given
 * ObjectType. Before each change it snapshots the prior value of every affected object, so the
 * caller gets back a map from id to old value. cacheUpdates and flushUpdates are passed on to
 * every storage the cache reports, and clear empties the cache itself.
 */
package com.syratec.cc.objects;

import com.syratec.cc.interfaces.RoledId;
import com.syratec.inf.interfaces.NamedIdObject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Provides update API for manipulation with {@link ObjectsCache}
 */
public class ObjectsCacheManager {
	private final static Logger LOG = Logger.getLogger(ObjectsCacheManager.class);

	protected final ObjectsCache objectsCache;

	public ObjectsCacheManager(ObjectsCache objectsCache) {
		this.objectsCache = objectsCache;
	}

	public ObjectsCache getCache() {
		return objectsCache;
	}

	public void cacheUpdates() {
		for(ObjectStorage<?> storage : objectsCache.getAllStorages()) {
			storage.cacheUpdates();
		}
	}

	public void flushUpdates() {
		for(ObjectStorage<?> storage : objectsCache.getAllStorages()) {
			storage.flushUpdates();
		}
	}

	/**
	 * Returns the value that was stored under this id before the update, or whatever findById gave
	 * for an id that was not yet stored.
	 */
	public <T extends NamedIdObject<Long>> T objectUpdate(ObjectType type, T value) {
		return objectUpdate(type, Collections.singleton(value)).get(value.getId());
	}

	@SuppressWarnings({"unchecked"})
	public <T extends NamedIdObject<Long>> Map<Long, T> objectUpdate(ObjectType type, Collection<T> values) {
		ObjectStorage<T> storage = (ObjectStorage<T>) objectsCache.getStorage(type);

		if (storage == null) {
			LOG.error("unknown type of object in objectUpdate()");
			return Collections.emptyMap();
		}

		// Prior values are read before storage.update runs, because after it findById would return
		// the new objects; repeated ids in values leave a single entry.
		Map<Long, T> oldValues = new HashMap<>();

		for(T value : values) {
			oldValues.put(value.getId(), storage.findById(value.getId()));
		}

		storage.update(values);

		return oldValues;
	}

	/**
	 * Clear already cached storages.
	 */
	public void clear() {
		objectsCache.clear();
	}

	public <T extends NamedIdObject<Long>> Map<Long, T> objectRemove(ObjectType type, Long id, RoledId user) {
		return objectRemove(type, Collections.singleton(id), user);
	}

	@SuppressWarnings({"unchecked"})
	public <T extends NamedIdObject<Long>> Map<Long, T> objectRemove(ObjectType type, Collection<Long> ids, RoledId user) {
		ObjectStorage<T> storage = (ObjectStorage<T>) objectsCache.getStorage(type);

		if (storage == null) {
			LOG.error("unknown type of object in objectRemove()");
			return Collections.emptyMap();
		}

		Map<Long, T> oldValues = new HashMap<>();

		// Only ids the storage actually finds appear in the returned map; unknown ids are still
		// passed to remove but leave no entry.
		for(T oldValue : storage.findByIds(ids)) {
			oldValues.put(oldValue.getId(), oldValue);
		}

		storage.remove(ids, user);

		return oldValues;
	}
}
