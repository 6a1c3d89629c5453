package com.syratec.cc.objects;

import com.syratec.inf.interfaces.NamedIdObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;

/**
 * A change of an {@link ObjectStorage}: what was done and to which objects.
 */
public class ObjectStorageChangeEvent<T extends NamedIdObject<Long>> extends EventObject {

    /**
     * UPDATE: the values were added or changed; REMOVE: they were removed; CLEAR: the storage was
     * emptied, the values are all it held.
     */
    public enum Action {
        UPDATE, REMOVE, CLEAR
    }

    private final Action action;
    private final Collection<T> values;

    public ObjectStorageChangeEvent(ObjectStorage<T> source, Action action, Collection<T> values) {
        super(source);
        this.action = action;
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ObjectStorage<T> getSource() {
        // The constructor takes only an ObjectStorage<T>, so the cast matches what was given.
        return (ObjectStorage<T>) super.getSource();
    }

    public Action getAction() {
        return action;
    }

    public Collection<T> getValues() {
        // The collection given to the constructor, not a copy.
        return values;
    }

    /**
     * Ids of the changed values, in the order of the values.
     */
    public Collection<Long> getIds() {
        // A new list on each call. A value with a null id puts null in it.
        Collection<Long> ids = new ArrayList<Long>(values.size());
        for (T value : values) {
            ids.add(value.getId());
        }
        return ids;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[action=" + action + ", ids=" + getIds() + ", source=" + source + "]";
    }
}
