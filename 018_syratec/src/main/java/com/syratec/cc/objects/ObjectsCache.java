/*
 * Registry holding at most one object storage per ObjectType. The protected create methods build
 * an ObjectStorageImpl, register it under its own type and return it, so subclasses fill the
 * registry and callers look storages up by type. Registering a second storage of the same type
 * replaces the first.
 */
package com.syratec.cc.objects;

import com.syratec.inf.interfaces.NamedIdObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ObjectsCache
{
    private static final Logger LOG = Logger.getLogger(ObjectsCache.class);

    private final Map<ObjectType, ObjectStorage<? extends NamedIdObject<Long>>> storages
        = new HashMap<ObjectType, ObjectStorage<? extends NamedIdObject<Long>>>();


    public ObjectStorage<? extends NamedIdObject<Long>> getStorage(ObjectType type)
    {
        // Returns null for a type with no registered storage.
        return storages.get(type);
    }

    public Collection<ObjectStorage<?>> getAllStorages()
    {
        // Returns the live values view of the map, cast to a wildcard element type, so it reflects
        // later registrations.
        return (Collection<ObjectStorage<?>>)(Collection<?>) storages.values();
    }

    public void clear()
    {
        for (ObjectStorage<?> s : storages.values())
        {
            // Each storage fires its own CLEAR event to its listeners, and all storages stay
            // registered.
            s.clear();
        }
    }

    protected <T extends NamedIdObject<Long>> void putStorage(ObjectStorage<T> storage)
    {
        storages.put(storage.getObjectType(), storage);
        if (LOG.isDebugEnabled())
            LOG.debug("Added storage of type " + storage.getObjectType() + " to the objects cache");
    }

    protected <T extends NamedIdObject<Long>> ObjectStorage<T> createStorage(ObjectType objectType)
    {
        ObjectStorage<T> storage = new ObjectStorageImpl<T>(objectType);
        putStorage(storage);
        return storage;
    }

    protected <T extends NamedIdObject<Long>> ObjectStorage<T> createCiStorage(ObjectType objectType)
    {
        // Name lookups in this storage ignore letter case.
        ObjectStorage<T> storage = ObjectStorageImpl.createCiSearchByNameObjectStorage(objectType);
        putStorage(storage);
        return storage;
    }    
    
    protected <T extends NamedIdObject<Long>> ObjectStorage<T> createStorage(ObjectType objectType, String nameForNullId)
    {
        ObjectStorage<T> storage = new ObjectStorageImpl<T>(objectType, nameForNullId);
        putStorage(storage);
        return storage;
    }
    
    protected <T extends NamedIdObject<Long>> ObjectStorage<T> createStorage(ObjectType objectType, Map<Long, T> objects)
    {
        ObjectStorage<T> storage = new ObjectStorageImpl<T>(objectType, objects);
        putStorage(storage);
        return storage;
    }

}
