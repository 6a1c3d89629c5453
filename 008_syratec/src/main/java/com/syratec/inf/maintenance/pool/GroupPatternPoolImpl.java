/*
 * Keeps one PatternPool per group in a HashMap and guards it with a read-write lock. Add, remove,
 * least-loaded allocation, clear, and every count or snapshot take the write lock. Allocate and
 * release take only the read lock, so several of them may run at once against the same
 * PatternPool. The locks are transient and are rebuilt after deserialization.
 */
package com.syratec.inf.maintenance.pool;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jetbrains.annotations.NotNull;

public class GroupPatternPoolImpl<TGroup extends Serializable, TValue extends Serializable> implements GroupPatternPool<TGroup, TValue>, Serializable {

    private final static long serialVersionUID = 1L;

    /**
     * Transient because the constructor and readObject rebuild them; all three must be set before
     * any method runs, since every method locks one of them.
     */
    private transient ReadWriteLock lock;
    private transient Lock readLock;
    private transient Lock writeLock;

    private final Map<TGroup, PatternPool<TValue>> storage = new HashMap<>();

    private void updateLocks() {
        lock = new ReentrantReadWriteLock();
        readLock = lock.readLock();
        writeLock = lock.writeLock();
    }

    /**
     * Deserialization does not run this class's constructor, so without this call after
     * defaultReadObject restores storage the locks would stay null.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        updateLocks();
    }

    public GroupPatternPoolImpl() {
        updateLocks();
    }

    /**
     * Called only from add under the write lock, because it may insert into the HashMap.
     */
    @NotNull
    private PatternPool<TValue> getOrCreate(TGroup group) {
        PatternPool<TValue> patternPool = storage.get(group);
        if (patternPool != null) {
            return patternPool;
        }
        PatternPool<TValue> newPool = new PatternPool<>();
        storage.put(group, newPool);
        return newPool;
    }

    @Override
    public void add(TGroup tGroup, int pattern, TValue tValue) {
        writeLock.lock();
        try {
            getOrCreate(tGroup).add(pattern, tValue);
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    @NotNull
    public RemoveResult remove(@NotNull TGroup group, int pattern, @NotNull TValue value) {
        writeLock.lock();
        try {
            PatternPool<TValue> patternPool = storage.get(group);
            // An unknown group yields NOT_REGISTERED without creating an empty PatternPool for it.
            if (patternPool == null) {
                return RemoveResult.NOT_REGISTERED;
            }
            return patternPool.remove(pattern, value);
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    @NotNull
    public AllocationResult<TGroup, TValue> allocate(@NotNull List<TGroup> groups, int pattern) {
        readLock.lock();
        try {
            // Groups are tried in list order, and the first pool that lends a value for the
            // pattern wins; groups absent from storage are skipped. For example, with groups [a,
            // b] where a has no free value for the pattern, the result comes from b.
            for (TGroup group : groups) {
                PatternPool<TValue> patternPool = storage.get(group);
                if (patternPool != null) {
                    TValue val = patternPool.borrow(pattern);
                    if (val != null) {
                        return AllocationResult.create(group, val);
                    }
                }
            }
            // A miss here always returns EMPTY, never BUSY, whatever state the listed pools are
            // in.
            return AllocationResult.empty();
        } finally {
            readLock.unlock();
        }
    }

    @Override
    @NotNull
    public AllocationResult<TGroup, TValue> allocate(int pattern) {
        // Copies the keys and allocates under one read lock, which allocate takes again
        // reentrantly. Iteration order follows the HashMap.
        readLock.lock();
        try {
            return allocate(Lists.newArrayList(storage.keySet()), pattern);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public void release(@NotNull TGroup group, @NotNull TValue tValue) {
        readLock.lock();
        try {
            // Releasing into an unknown group is ignored without error.
            PatternPool<TValue> patternPool = storage.get(group);
            if (patternPool != null) {
                patternPool.release(tValue);
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Picks the group with the most available values, or null when storage is empty or every pool
     * has zero available. The strict comparison keeps the earlier group on ties, so availabilities
     * a=2, b=5, c=5 give whichever of b or c the HashMap lists first.
     */
    private TGroup findLeastLoaded() {
        TGroup result = null;
        int maxFree = 0;
        for (Map.Entry<TGroup, PatternPool<TValue>> entry : storage.entrySet()) {
            int curAv = entry.getValue().availableSize();
            if (curAv > maxFree) {
                maxFree = curAv;
                result = entry.getKey();
            }
        }
        return result;
    }

    @Override
    @NotNull
    public AllocationResult<TGroup, TValue> allocateFromLeastLoaded(int pattern) {
        // Takes the write lock so no allocate or release changes availability between choosing the
        // group and borrowing from it.
        lock.writeLock().lock();
        try {
            TGroup leastLoadedGroup = findLeastLoaded();
            // Null means no group has any available value, which is reported as EMPTY.
            if (leastLoadedGroup == null) {
                return AllocationResult.empty();
            }
            TValue value = storage.get(leastLoadedGroup).borrow(pattern);
            // The chosen group has available values but borrow returned none for this pattern, and
            // that case is reported as BUSY.
            if(value == null){
                return AllocationResult.busy();
            }
            return AllocationResult.create(leastLoadedGroup, value);
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void clear() {
        lock.writeLock().lock();
        try {
            storage.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public Map<String, StorageSnapshotElement> getSnapshot() {
        Map<String, StorageSnapshotElement> result = Maps.newHashMap();
        writeLock.lock();
        try {
            for (TGroup key : storage.keySet()) {
                // Keys become strings through toString, so two groups with the same text overwrite
                // each other in the snapshot.
                result.put(key.toString(), storage.get(key).getSnapshot());
            }
            return result;
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public int available() {
        // Sums availableSize over all groups; empty storage gives 0.
        writeLock.lock();
        try {
            int result = 0;
            for (TGroup key : storage.keySet()) {
                result += storage.get(key).availableSize();
            }
            return result;
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public int busy() {
        writeLock.lock();
        try {
            int result = 0;
            for (TGroup key : storage.keySet()) {
                result += storage.get(key).busySize();
            }
            return result;
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public int busy(TGroup group) {
        writeLock.lock();
        try {
            // A group that was never added counts as 0.
            PatternPool<TValue> patternPool = storage.get(group);
            if (patternPool == null) {
                return 0;
            }
            return patternPool.busySize();
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public int size() {
        writeLock.lock();
        try {
            int result = 0;
            for (TGroup key : storage.keySet()) {
                result += storage.get(key).size();
            }
            return result;
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public int size(TGroup group) {
        writeLock.lock();
        try {
            // A group that was never added has size 0.
            PatternPool<TValue> patternPool = storage.get(group);
            if (patternPool == null) {
                return 0;
            }
            return patternPool.size();
        } finally {
            writeLock.unlock();
        }
    }
}
