package com.syratec.cc.objects;

import com.syratec.cc.interfaces.RoledId;
import com.syratec.inf.interfaces.NamedIdObject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Applies updates and removals through the storage for each object type, returning the values held
 * before the change.
 */
public class ObjectsCacheManager
{
    private final static Logger LOG = Logger.getLogger(ObjectsCacheManager.class);

    protected final ObjectsCache objectsCache;

    public ObjectsCacheManager( ObjectsCache objectsCache )
    {
        this.objectsCache = objectsCache;
    }

    public ObjectsCache getCache()
    {
        return objectsCache;
    }

    /**
     * Cache updates in all storages in order to send cumulative notifications.
     *
     * @see #flushUpdates
     */
    public void cacheUpdates() {
        for (ObjectStorage<?> storage : objectsCache.getAllStorages()) {
            storage.cacheUpdates();
        }
    }

    /**
     * Flush all updates and send them to listeners.
     *
     * @see #cacheUpdates
     */
    public void flushUpdates() {
        for (ObjectStorage<?> storage : objectsCache.getAllStorages()) {
            storage.flushUpdates();
        }
    }

    /**
     * Update an object
     *
     * @param type type of the object
     * @param value new value of the object
     * @return old value of the value being updated
     */
    @SuppressWarnings({"unchecked"})
    public <T extends NamedIdObject<Long>> T objectUpdate(ObjectType type, T value) {
        // Returns null when the object was not stored before, or when the type has no storage.
        return objectUpdate(type, Collections.singleton(value)).get(value.getId());
    }

    /**
     * Update objects
     *
     * @param type type of the objects
     * @param values new values of the objects
     * @return old values (being updated) of the objects
     */
    @SuppressWarnings({"unchecked"})
    public <T extends NamedIdObject<Long>> Map<Long, T> objectUpdate(ObjectType type, Collection<T> values) {
        ObjectStorage<T> storage = (ObjectStorage) objectsCache.getStorage(type);
        if (storage == null) {
            LOG.error("unknown type of object in objectUpdate()");
            return Collections.emptyMap();
        }

        // Old values are read before the update, per id; they can be stale if another thread
        // changes the storage between this read and the update.
        Map<Long, T> oldValues = new HashMap<Long, T>();
        for (T value : values) {
            oldValues.put(value.getId(), storage.findById(value.getId()));
        }

        // If the storage is caching, this update is held and listeners hear of it only on
        // flushUpdates.
        storage.update(values);

        return oldValues;
    }

    /**
     * Clear the cache
     */
    @SuppressWarnings({"unchecked"})
    public void clear() {
        objectsCache.clear();
    }

    /**
     * Remove an object of a given type and ID.
     *
     * @param type type of the object.
     * @param id ID of the object.
     * @param user user removing the object.
     */
    public <T extends NamedIdObject<Long>> Map<Long, T> objectRemove(ObjectType type, Long id, RoledId user) {
        return objectRemove(type, Collections.singleton(id), user);
    }

    @SuppressWarnings({"unchecked"})
    public <T extends NamedIdObject<Long>> Map<Long, T> objectRemove(ObjectType type, Collection<Long> ids, RoledId user) {
        ObjectStorage<T> storage = (ObjectStorage<T>) (ObjectStorage) objectsCache.getStorage(type);
        if (storage == null) {
            LOG.error("unknown type of object in objectRemove()");
            return Collections.emptyMap();
        }

        // Only ids that currently exist appear in the result.
        Map<Long, T> oldValues = new HashMap<Long, T>();
        for (T oldValue : storage.findByIds(ids)) {
            oldValues.put(oldValue.getId(), oldValue);
        }

        storage.remove(ids, user);

        return oldValues;
    }
}
