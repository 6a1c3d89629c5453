/*
 * Holds a point-in-time grouping of pool values into free, busy and unregistered hash sets, so
 * duplicates collapse. The getters return the live sets, so callers can read or change them
 * directly, and the add overloads put single values or whole collections in.
 */
package com.syratec.inf.maintenance.pool;

import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Collection;

public class StorageSnapshotElement<TValue> implements Serializable {
    private static final long serialVersionUID = 2L;

    /**
     * Each add copies elements into this set, so later changes to the source collection are not
     * seen here.
     */
    private final Collection<TValue> free = Sets.newHashSet();
    private final Collection<TValue> busy = Sets.newHashSet();
    private final Collection<TValue> unregistered = Sets.newHashSet();

    public Collection<TValue> getFree() {
        return free;
    }

    public Collection<TValue> getBusy() {
        return busy;
    }

    public Collection<TValue> getUnregistered() {
        return unregistered;
    }

    public void addFree(TValue id) {
        free.add(id);
    }

    public void addFree(Collection<TValue> ids) {
        free.addAll(ids);
    }

    public void addBusy(TValue id) {
        busy.add(id);
    }

    public void addBusy(Collection<TValue> ids) {
        busy.addAll(ids);
    }

    public void addUnregistered(TValue id) {
        unregistered.add(id);
    }

    public void addUnregistered(Collection<TValue> ids) {
        unregistered.addAll(ids);
    }
}
