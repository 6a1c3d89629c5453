/*
 * Holds current statistics in memory: for each StatsObjectType there is one Store that maps object
 * id to ObjectValue, guarded by its own lock and stamped with the time of its last change. The
 * constructor creates a store for every enum constant. Each public method finds its store by the
 * constant's ordinal and delegates to it. Writers change a map and move its timestamp forward,
 * while readers get a copied map or a newly built field set, so a caller can compare getTimestamp
 * values to decide whether to fetch again.
 */
package com.syratec.cc.stats.ws;

import com.syratec.cc.stats.StatsObjectType;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;

import gnu.trove.map.TLongObjectMap;
import gnu.trove.map.hash.TLongObjectHashMap;
import gnu.trove.set.hash.THashSet;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Level;

class StatisticsCollectorModel {
    private static final Logger LOG = new Logger(StatisticsCollectorModel.class);

    /**
     * Indexed by StatsObjectType ordinal; its length equals values().length and the constructor
     * fills every slot, so no lookup sees null.
     */
    private final Store[] stores;

    private static class Store {
        private final StatsObjectType type;
        private final Lock lock = new ReentrantLock();
        private final TLongObjectMap<ObjectValue> objects = new TLongObjectHashMap<>(10, 0.75f, Long.MIN_VALUE);
        /**
         * Milliseconds of the last change, 0 before any. Writers set it while holding the lock;
         * the atomic lets getTimestamp read it without the lock.
         */
        private final AtomicLong timestamp = new AtomicLong(0);

        public Store(StatsObjectType type) {
            this.type = type;
        }

        public StatsInfo getStatsInfo() {
            // The map is copied and the timestamp read under the same lock, so the pair matches:
            // no writer can change either between the two reads, and later puts or removes do not
            // reach the returned map.
            lock.lock();
            try {
                @SuppressWarnings("unchecked")
                TLongObjectMap<ObjectValue> data = new TLongObjectHashMap<>(objects);
                return new StatsInfo(timestamp.get(), data);
            } finally {
                lock.unlock();
            }
        }

        public long getTimestamp() {
            return timestamp.get();
        }

        /**
         * Returns the union of all stored objects' field names plus the type's name field, e.g.
         * {a,b} and {b,c} give {a,b,c} and the name field. An empty store gives an immutable empty
         * set, without the name field.
         */
        public Set<String> getFields() {
            lock.lock();
            try {
                Set<String> result = null;
                for(ObjectValue v : objects.valueCollection()) {
                    if(result != null) {
                        result.addAll(v.object.keySet());
                    } else {
                        // A new set is seeded from the first key set so that addAll never modifies
                        // a stored object's own map.
                        result = new THashSet<>(v.object.keySet());
                    }
                }
                
                if(result != null) {
                    result.add(type.nameFieldName);
                } else {
                    result = Collections.emptySet();
                }
                
                return result;
            } finally {
                lock.unlock();
            }
        }

        public void clear() {
            lock.lock();
            try {
                objects.clear();
                timestamp.set(System.currentTimeMillis());
            } finally {
                lock.unlock();
            }
        }

        /**
         * Only an object already stored under this id whose name differs is replaced, by a new
         * ObjectValue sharing the same field map. Unknown ids are ignored, so a name seen before
         * the object's data is not kept, and the timestamp moves only on a real change.
         */
        public void updateObjectName(long objectId, String objectName) {
            lock.lock();
            try {
                ObjectValue storedObject = objects.get(objectId);
                if(storedObject != null && !StrUtils.equals(objectName, storedObject.objectName)) {
                    if(LOG.isDebugEnabled())
                        LOG.debug("updateObjectName: Object \"" + objectName + "\"/" + objectId + " is already stored and name is changed (was \"" + storedObject.objectName + "\")");
                    objects.put(objectId, new ObjectValue(objectName, storedObject.object));
                    timestamp.set(System.currentTimeMillis());
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Always stores the new value and moves the timestamp, even when nothing differs.
         */
        public void processObject(long objectId, ObjectValue object) {
            lock.lock();
            try {
                ObjectValue old = objects.put(objectId, object);
                // For these three types updates merge: fields missing from the incoming map are
                // copied into it from the old value, so old {a=1,b=2} plus new {b=3} is stored as
                // {a=1,b=3}. Other types are replaced wholesale. The caller's map is changed in
                // place.
                if((type == StatsObjectType.InCampaignStats || type == StatsObjectType.SkillGroup || type == StatsObjectType.CampaignState) && old != null) {
                    for(Map.Entry<String, String> e : old.object.entrySet()) {
                        String key = e.getKey();
                        if(!object.object.containsKey(key)) {
                            object.object.put(key, e.getValue());
                        }
                    }
                }
                timestamp.set(System.currentTimeMillis());
            } finally {
                lock.unlock();
            }
        }

        public void removeObject(long objectId) {
            lock.lock();
            try {
                if(objects.remove(objectId) != null) {
                    timestamp.set(System.currentTimeMillis());
                }
            } finally {
                lock.unlock();
            }
        }
    }

    public StatisticsCollectorModel() {
        stores = new Store[StatsObjectType.values().length];
        for(StatsObjectType statsObjectType : StatsObjectType.values()) {
            stores[statsObjectType.ordinal()] = new Store(statsObjectType);
        }
    }

    public StatsInfo getFullData(StatsObjectType statsObjectType) {
        LOG.entering(Level.TRACE, "getFullData", new Object[] { statsObjectType });
        StatsInfo result = stores[statsObjectType.ordinal()].getStatsInfo();
        LOG.exiting(Level.TRACE, "getFullData", result);
        return result;
    }

    public long getTimestamp(StatsObjectType statsObjectType) {
        return stores[statsObjectType.ordinal()].getTimestamp();
    }

    public Set<String> getDataFields(StatsObjectType statsObjectType) {
        LOG.entering(Level.TRACE, "getDataFields", new Object[] { statsObjectType });
        Set<String> result = stores[statsObjectType.ordinal()].getFields();
        LOG.exiting(Level.TRACE, "getDataFields", result);
        return result;
    }

    /**
     * Each store is cleared under its own lock in turn, so a reader may see some types cleared and
     * others not. Every timestamp is set to now, even for a store that was already empty.
     */
    public void clearAll() {
        LOG.entering(Level.TRACE, "clearAll", new Object[0]);
        for(StatsObjectType statsObjectType : StatsObjectType.values()) {
            stores[statsObjectType.ordinal()].clear();
        }
    }

    public void updateObjectName(StatsObjectType statsObjectType, long objectId, String objectName) {
        LOG.entering(Level.TRACE, "updateObjectName", new Object[] { statsObjectType, String.valueOf(objectId), objectName });
        // Null names are dropped here with a warning and never reach the store.
        if(objectName == null) {
            LOG.warn("updateObjectName: objectName is null");
            return;
        }
        stores[statsObjectType.ordinal()].updateObjectName(objectId, objectName);
    }

    public void processObject(StatsObjectType statsObjectType, long objectId, ObjectValue object) {
        LOG.entering(Level.TRACE, "processObject", new Object[] { statsObjectType, objectId, object == null ? "null" : "[object]" });
        if(object == null) {
            LOG.warn("processObject: object is null");
            return;
        }
        stores[statsObjectType.ordinal()].processObject(objectId, object);
    }

    public void processObjectRemoval(StatsObjectType statsObjectType, long objectId) {
        LOG.entering(Level.TRACE, "processObjectRemoval", new Object[] { statsObjectType, String.valueOf(objectId) });
        stores[statsObjectType.ordinal()].removeObject(objectId);
    }
}
