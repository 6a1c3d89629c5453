/*
 * Lends out values keyed by a bit pattern, where a request may be met by any value stored under a
 * pattern containing all of the requested bits. Free values live in a PatternSearchTree of height
 * PATTERN_SIZE. Borrowed ones move to busy together with the pattern they were stored under, so
 * release can file them back there. Values removed while borrowed wait in unregistered until
 * released. One lock, rebuilt by readObject after deserialization, guards every change.
 */
package com.syratec.inf.maintenance.pool;

import com.syratec.util.Pair;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatternPool<TValue> implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Tree height, so only the low 10 bits of a pattern take part in routing.
     */
    public final int PATTERN_SIZE = 10;
    private static final Logger log = LoggerFactory.getLogger(PatternPool.class);
    private transient Lock lock = new ReentrantLock();
    private final PatternSearchTree<TValue> available = new PatternSearchTree<TValue>(PATTERN_SIZE);
    private final Map<TValue, Integer> busy = Maps.newHashMap();
    private final Set<TValue> unregistered = Sets.newHashSet();

    private void readObject(ObjectInputStream is) throws ClassNotFoundException, IOException {
        is.defaultReadObject();
        lock = new ReentrantLock();
    }

    public void add(int pattern, TValue value) {
        lock.lock();
        try {
            // A value removed while borrowed is re-registered as busy under the new pattern, which
            // its release will then use.
            if (unregistered.remove(value)) {
                busy.put(value, pattern);
            } else if (busy.containsKey(value)) {
                // already contains
            } else {
                available.add(pattern, value);
            }
        } finally {
            lock.unlock();
        }
    }

    public RemoveResult remove(int pattern, TValue value) {
        lock.lock();
        try {

            // The tree is searched by pattern, so remove must pass the pattern the value was added
            // or returned under.
            if (available.remove(pattern, value)) {
                return RemoveResult.OK;
            } else if (busy.remove(value) != null) {
                unregistered.add(value);
                return RemoveResult.OK_BUSY;
            } else {
                return RemoveResult.NOT_REGISTERED;
            }
        } finally {
            lock.unlock();
        }
    }

    public TValue borrow(int pattern) {
        lock.lock();
        try {
            // Takes a value from the closest matching leaf; rt.first is that leaf's mask, the
            // value's stored pattern, not the requested one.
            Pair<Integer, TValue> rt = available.findValueWithType(pattern);
            if (rt == null) {
                return null;
            }
            busy.put(rt.second, rt.first);
            return rt.second;
        } finally {
            lock.unlock();
        }
    }

    public void release(TValue value) {
        lock.lock();
        try {
            Integer busyPattern = busy.remove(value);
            if (busyPattern != null) {
                available.add(busyPattern, value);
            } else {
                // A value removed while borrowed is dropped here; an unknown value changes
                // nothing.
                unregistered.remove(value);
            }
        } finally {
            lock.unlock();
        }
    }

    public int availableSize() {
        return available.size();
    }

    public int size() {
        lock.lock();
        try {
            return availableSize() + busySize();
        } finally {
            lock.unlock();
        }
    }

    public int busySize() {
        return busy.size();
    }

    public StorageSnapshotElement<TValue> getSnapshot() {
        lock.lock();
        try {
            final StorageSnapshotElement<TValue> result = new StorageSnapshotElement<TValue>();
            result.addBusy(busy.keySet());
            result.addUnregistered(unregistered);
            available.visit(new PatternSearchTreeVisitor<TValue>() {
                @Override
                public void visit(int pattern, TValue value) {
                    // A value filed under two patterns appears only once among the free values.
                    if (result.getFree().contains(value)) {
                        log.warn("Already has {}", value);
                    } else {
                        result.addFree(value);
                    }
                }
            });
            return result;
        } finally {
            lock.unlock();
        }
    }
}
