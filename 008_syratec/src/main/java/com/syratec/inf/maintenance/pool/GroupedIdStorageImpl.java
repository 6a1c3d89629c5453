/*
 * Keeps Long ids in groups keyed by tag, one ObjectStoragedQueuedImpl per tag, and forwards
 * per-tag calls to that group or adds up results over all groups for totals, limits and visits.
 * Groups are created lazily by add and dropped by remove once they become empty, both under a
 * monitor on the map so that creation and removal cannot interleave. A read-write lock orders the
 * work: most calls share the read lock, while calls that scan several groups to pick one, or need
 * the groups to hold still, take the write lock. The lock is transient, so after deserialization
 * update must run before any call that locks. A round-robin flag held here is pushed to every
 * group and copied into each new one.
 */
package com.syratec.inf.maintenance.pool;

import com.syratec.inf.maintenance.AfterMigration;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Datastructure contains ids grouped by tag. Supports setting maximum number of allocations for all groups
 * and per group.
 * <p>
 * Stores ids in {@link com.syratec.inf.maintenance.pool.ObjectStoragedQueuedImpl} for each existing tag.
 *
 * @param <TKey> type of tag of the group
 */
public class GroupedIdStorageImpl<TKey> implements GroupedIdStorageExt<TKey>, Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(GroupedIdStorageImpl.class);
    /**
     * Tag-to-group map, concurrent so that callers holding only the shared read lock can look up
     * groups while add and remove change entries. Each method answers an absent tag with its own
     * default: empty, 0, -1, true or NOT_REGISTERED.
     */
    private final Map<TKey, ObjectStoragedQueuedImpl<Long>> data = Maps.newConcurrentMap();
    /**
     * Transient, so it is null after deserialization until update replaces it; toString is the
     * only method that checks for that case.
     */
    private transient ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Default applied to groups created by add; setRoundRobin changes it together with every
     * existing group.
     */
    private boolean roundRobin = true;

    /**
     * Recreates the transient locks of this storage and of its groups after migration
     */
    @AfterMigration
    public void update() {
        // The storage lock is recreated first so this class can lock again, then each group
        // rebuilds its own transient locks.
        this.lock = new ReentrantReadWriteLock();
        for (ObjectStoragedQueuedImpl<Long> group : data.values()) {
            group.updateLocks();
        }
    }

    /**
     * An unknown tag yields the shared empty result and no group is created; otherwise the group's
     * result is returned as is, without a group name being set.
     */
    @Override
    public ObjectAllocResult<Long> allocateReserved(TKey tag) {
        log.info("get reserved from group=" + tag);
        lock.readLock().lock();
        try {
            ObjectStoragedQueuedImpl<Long> group = data.get(tag);
            if (group == null) {
                return ObjectAllocResult.empty();
            }
            return group.allocateReserved();
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns -1 for an unknown tag instead of asking any group.
     */
    @Override
    public int getLimit(TKey tag) {
        lock.readLock().lock();
        try {
            ObjectStoragedQueuedImpl<Long> group = data.get(tag);
            if (group == null) {
                return -1;
            }
            return group.getLimit();
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * An unknown tag is ignored, and the group's boolean result is discarded.
     */
    @Override
    public void releaseReserved(TKey tag, Long value) {
        log.info("release reserved from group=" + tag + "; value=" + value);
        lock.readLock().lock();
        try {
            ObjectStoragedQueuedImpl<Long> group = data.get(tag);
            if (group != null) {
                group.releaseReserved(value);
            }
        } finally {
            lock.readLock().unlock();
        }
    }


    /**
     * Does nothing for an unknown tag; only an existing group drops its reservation.
     */
    @Override
    public void unreserve(TKey tag) {
        log.info("unreserve. group=" + tag);
        lock.readLock().lock();
        try {
            ObjectStoragedQueuedImpl<Long> group = data.get(tag);
            if (group != null) {
                group.unreserve();
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * An unknown tag gives ReserveResult.EMPTY rather than an error.
     */
    @Override
    public ReserveResult reserve(TKey tag) {
        log.info("reserve group=" + tag);
        lock.readLock().lock();
        try {
            ObjectStoragedQueuedImpl<Long> group = data.get(tag);
            if (group != null) {
                return group.reserve();
            }
            return ReserveResult.EMPTY;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Applies the percentage only to groups that exist now; groups created later by add are not
     * given it, unlike the round-robin flag, which add copies.
     */
    @Override
    public void setFloatingLimit(float percents) {
        lock.readLock().lock();
        try {
            for (ObjectStoragedQueuedImpl<Long> group : data.values()) {
                group.setFloatingLimit(percents);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void setFloatingLimit(TKey tag, float percents) {
        lock.readLock().lock();
        try {
            ObjectStoragedQueuedImpl<Long> group = data.get(tag);
            if (group != null) {
                group.setFloatingLimit(percents);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Same as the floating variant: only existing groups receive the limit.
     */
    @Override
    public void setLimit(int limit) {
        lock.readLock().lock();
        try {
            for (ObjectStoragedQueuedImpl<Long> group : data.values()) {
                group.setLimit(limit);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void setLimit(TKey tag, int limit) {
        lock.readLock().lock();
        try {
            ObjectStoragedQueuedImpl<Long> group = data.get(tag);
            if (group != null) {
                group.setLimit(limit);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns true only when the tag was unknown and a new group was created for it, false when
     * the id joined an existing group.
     */
    @Override
    public boolean add(TKey tag, Long value) {
        log.info("Add: group=" + tag + "; value=" + value);
        lock.readLock().lock();
        try {
            // The monitor on data makes the get-then-put atomic against other adds and against the
            // empty check in remove, so two adds for a new tag share one group and remove cannot
            // drop a group between its isEmpty test and this add.
            synchronized (data) {
                ObjectStoragedQueuedImpl<Long> group = data.get(tag);
                boolean newGroup = false;
                if (group == null) {
                    newGroup = true;
                    data.put(tag, group = new ObjectStoragedQueuedImpl<Long>());
                    group.setRoundRobin(roundRobin);
                }
                group.add(value);
                return newGroup;
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Obtain group which can provide most items.
     *
     * @return group which can allocate most items
     */
    private TKey findLeastLoaded() {
        TKey result = null;
        // Starting at 0 with a strict greater-than means a group is chosen only if it has at least
        // one free id, and ties keep the group met first in map iteration order. For example,
        // availabilities A=3, B=5, C=5 pick whichever of B or C is iterated first, and all zeros
        // return null.
        int maxFree = 0;
        for (Map.Entry<TKey, ObjectStoragedQueuedImpl<Long>> entry : data.entrySet()) {
            int curAv = entry.getValue().availableSize();
            if (curAv > maxFree) {
                maxFree = curAv;
                result = entry.getKey();
            }
        }
        return result;
    }

    @Override
    public ObjectAllocResult<Long> allocateFromLeastLoaded() {
        log.info("allocate.");
        // The write lock excludes every other call that locks, so the group picked by the scan
        // cannot be drained between the scan and its allocate.
        lock.writeLock().lock();
        try {
            TKey leastLoadedGroup = findLeastLoaded();
            if (leastLoadedGroup == null) {
                return ObjectAllocResult.empty();
            }
            ObjectAllocResult<Long> rt = data.get(leastLoadedGroup).allocate();
            // The group is reported as tag.toString(), the same string form used by the other
            // allocate methods and by the snapshot.
            rt.setGroup(leastLoadedGroup.toString());
            return rt;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * An unknown tag yields empty; for a known group, the group's result gets the tag name set
     * even when it holds no value.
     */
    @Override
    public ObjectAllocResult<Long> allocate(TKey tag) {
        log.info("allocate. group=" + tag);
        lock.readLock().lock();
        try {
            ObjectStoragedQueuedImpl<Long> group = data.get(tag);
            if (group != null) {
                ObjectAllocResult<Long> rt = group.allocate();
                rt.setGroup(tag.toString());
                return rt;
            }
            return ObjectAllocResult.empty();
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Allocate one element from one of partitions in given order
     *
     * @param tags
     *            list of tag of group to allocate in given order
     * @return result of allocation attempt
     */
    @Override
    public ObjectAllocResult<Long> allocate(List<TKey> tags) {
        log.info("allocate. groups=" + tags);
        lock.readLock().lock();
        try {
            // Records whether any existing group refused because all its ids were in use, so the
            // end result can tell busy from empty.
            boolean has = false;
            // Tags are tried in list order, unknown tags are skipped, and the first group that
            // hands out a value wins. For tags [a, b], where a is unknown and b reports all in
            // use, the result is busy; an empty list or only unknown tags give empty.
            for (TKey tag : tags) {
                ObjectStoragedQueuedImpl<Long> group = data.get(tag);
                if (group != null) {
                    ObjectAllocResult<Long> r = group.allocate();
                    if (r.hasValue()) {
                        r.setGroup(tag.toString());
                        return r;
                    }
                    has |= r.isAllInUse();
                }
            }
            if (has) {
                return ObjectAllocResult.busy();
            } else {
                return ObjectAllocResult.empty();
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public int availableSize() {
        // With no groups the total stays 0.
        int result = 0;
        lock.readLock().lock();
        try {
            for (ObjectStoragedQueuedImpl<Long> group : data.values()) {
                result += group.availableSize();
            }
            return result;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public int availableSize(TKey tag) {
        lock.readLock().lock();
        try {
            // For an unknown tag data.get returns null, and the NullPointerException this raises
            // is caught below to return 0.
            return data.get(tag).availableSize();
        } catch (NullPointerException ne) {
            return 0;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * An unknown tag gives EMPTY; the timeout is passed to the group unchanged.
     */
    @Override
    public ReserveResult get(TKey tag, Long value, int timeout) {
        log.info("get group=" + tag + "; value=" + value);
        lock.readLock().lock();
        try {
            ObjectStoragedQueuedImpl<Long> group = data.get(tag);
            if (group != null) {
                return group.get(value, timeout);
            }
            return ReserveResult.EMPTY;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public int inUseSize() {
        int result = 0;
        lock.readLock().lock();
        try {
            for (ObjectStoragedQueuedImpl<Long> group : data.values()) {
                result += group.inUseSize();
            }

            return result;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public int inUseSize(TKey tag) {
        lock.readLock().lock();
        try {
            // As with availableSize, an unknown tag ends in a caught NullPointerException and a
            // result of 0.
            return data.get(tag).inUseSize();
        } catch (NullPointerException ne) {
            return 0;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public boolean isEmpty() {
        lock.readLock().lock();
        try {
            for (ObjectStoragedQueuedImpl<Long> group : data.values()) {
                if (!group.isEmpty()) {
                    return false;
                }
            }
            return true;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Reports true for an unknown tag without doing anything.
     */
    @Override
    public boolean release(TKey tag, Long value) {
        log.info("release. group=" + tag + "; value=" + value);
        lock.readLock().lock();
        try {
            ObjectStoragedQueuedImpl<Long> group = data.get(tag);
            if (group == null) {
                return true;
            }
            return group.release(value);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public RemoveResult remove(TKey tag, Long value) {
        log.info("remove. group=" + tag + "; value=" + value);
        lock.readLock().lock();
        try {
            ObjectStoragedQueuedImpl<Long> group = data.get(tag);
            if (group != null) {
                // The id is removed from the group before the monitor is taken; only the emptiness
                // check and the map removal are guarded together.
                RemoveResult res = group.remove(value);
                synchronized (data) {
                    if (group.isEmpty()) {
                        // The two-argument remove deletes the entry only while the tag still maps
                        // to this very group object.
                        data.remove(tag, group);
                    }
                }
                return res;
            }
            // The tag was never added, or its group was already dropped when it emptied.
            return RemoveResult.NOT_REGISTERED;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Reads the field without taking the lock.
     */
    @Override
    public boolean isRoundRobin() {
        return roundRobin;
    }

    @Override
    public void setRoundRobin(boolean rr) {
        log.debug("setRoundRobin:" + rr);
        // The write lock keeps out the read-locked group creation in add, so no group can be
        // created with the old flag while the groups and the field are being updated.
        lock.writeLock().lock();
        try {
            for (ObjectStoragedQueuedImpl<Long> group : data.values()) {
                group.setRoundRobin(rr);
            }
            this.roundRobin = rr;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public int size(TKey tag) {
        lock.readLock().lock();
        try {
            ObjectStoragedQueuedImpl<Long> group = data.get(tag);
            if (group == null) {
                return 0;
            }
            return group.size();
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public int size() {
        int result = 0;
        lock.readLock().lock();
        try {
            for (ObjectStoragedQueuedImpl<Long> group : data.values()) {
                result += group.size();
            }
        } finally {
            lock.readLock().unlock();
        }

        return result;
    }

    /**
     * Unlike the other size totals, this takes the exclusive lock, so no group changes while the
     * counts are summed.
     */
    @Override
    public int unregisteredSize() {
        int result = 0;
        lock.writeLock().lock();
        try {
            for (ObjectStoragedQueuedImpl<Long> group : data.values()) {
                result += group.unregisteredSize();
            }
        } finally {
            lock.writeLock().unlock();
        }

        return result;
    }

    /**
     * Groups are visited one after another under the exclusive lock, and the visitor receives each
     * id through the group's own callbacks.
     */
    @Override
    public void visit(StorageVisitor<Long> visitor) {
        log.debug("visit");
        lock.writeLock().lock();
        try {
            for (ObjectStoragedQueuedImpl<Long> group : data.values()) {
                group.visit(visitor);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Tries groups in collection order and stops at the first whose reserve returns OK. That
     * success is returned with a null value and the tag name as group, so callers must read
     * getGroup rather than hasValue.
     */
    @Override
    public ObjectAllocResult<String> reserve(Collection<TKey> tags) {
        log.debug("reserve " + tags);
        lock.writeLock().lock();
        try {
            boolean busy = false;
            for (TKey tag : tags) {
                ObjectStoragedQueuedImpl<Long> group = data.get(tag);
                if (group != null) {
                    switch (group.reserve()) {
                        case OK:
                            return new ObjectAllocResult<String>(null, tag.toString());
                        case BUSY:
                        // BUSY and LIMITED both count as busy; any other outcome from a group is
                        // passed over.
                        case LIMITED:
                            busy = true;
                            break;
                        default:
                            break;
                    }
                }
            }

            if (busy) {
                return ObjectAllocResult.busy();
            } else {
                return ObjectAllocResult.empty();
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public String toString() {
        log.debug("toString");
        StringBuilder sb = new StringBuilder();

        // Copied into a local so that the same instance is locked and unlocked; before update has
        // run after deserialization it is null, and the map is then read without locking.
        ReadWriteLock lck = lock;
        if (lck != null) {
            lck.readLock().lock();
        }
        try {
            for (TKey key : data.keySet()) {
                ObjectStoragedQueuedImpl<Long> group = data.get(key);
                sb.append(key).append(" - ").append(group).append("\n");
            }
            return sb.toString();
        } finally {
            if (lck != null) {
                lck.readLock().unlock();
            }
        }
    }


    /**
     * Empties the contents of each group but leaves the groups in the map, so their tags stay
     * registered.
     */
    @Override
    public void clear() {
        log.debug("clear");
        lock.writeLock().lock();
        try {
            for (TKey key : data.keySet()) {
                ObjectStoragedQueuedImpl<Long> group = data.get(key);
                group.clear();
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Reads the size of the concurrent map without the lock; groups emptied by clear are still
     * counted.
     */
    @Override
    public int tagsNumber() {
        return data.size();
    }

    @Override
    public Set<TKey> tags() {
        lock.readLock().lock();
        try {
            // Copies the key set, so the caller gets a set that later adds and removes do not
            // change.
            return new HashSet<TKey>(data.keySet());
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Map<String, StorageSnapshotElement> getSnapshot() {
        Map<String, StorageSnapshotElement> result = Maps.newHashMap();
        lock.readLock().lock();
        try {
            for (final TKey key : data.keySet()) {
                final ObjectStoragedQueuedImpl<Long> group = data.get(key);
                // A remove running under the shared read lock can drop a group after the key
                // iteration has seen its tag, so a null lookup is skipped.
                if (group == null) {
                    continue;
                }
                // Each tag is keyed by its toString form, and its element is filled by the visitor
                // below, which sorts every id into free, busy or unregistered.
                final StorageSnapshotElement element = new StorageSnapshotElement<>();
                result.put(key.toString(), element);
                group.visit(new StorageVisitor<Long>() {
                    @Override
                    public void visitAvailable(Long value) {
                        element.addFree(value);
                    }

                    @Override
                    public void visitBusy(Long value) {
                        element.addBusy(value);
                    }

                    @Override
                    public void visitUnregistered(Long value) {
                        element.addUnregistered(value);
                    }
                });
            }

            return result;
        } finally {
            lock.readLock().unlock();
        }
    }

}
