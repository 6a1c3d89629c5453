package com.syratec.cc.objects;

import com.syratec.cc.interfaces.RoledId;
import com.syratec.inf.interfaces.NamedIdObject;

import java.util.Collection;

/**
 * Storage of named objects with write access: the objects are put in by init/update, taken out by
 * remove/clear, and every change is told to the listeners of the storage.
 */
public interface ObjectStorage<T extends NamedIdObject<Long>> extends ReadOnlyObjectStorage<T> {

    /**
     * Adds the value unless an object with its id is stored already.
     */
    void init(T value);

    void init(Collection<T> values);

    /**
     * From now on updates are held back until {@link #flushUpdates()}.
     */
    void cacheUpdates();

    /**
     * Applies the held-back updates and stops holding them.
     */
    void flushUpdates();

    /**
     * While cacheUpdates is in force, the update is held back until flushUpdates.
     */
    void update(T value);

    void update(Collection<T> values);

    /**
     * @param copyInstances whether the listeners get copies of the values rather than the values
     */
    void update(Collection<T> values, boolean copyInstances);

    /**
     * @param user who removes the object (for the log); may be null
     */
    void remove(Long id, RoledId user);

    /**
     * The same user is given for every id.
     */
    void remove(Collection<Long> ids, RoledId user);

    /**
     * Removes every object.
     */
    void clear();
}
