/*
 * Declares storage of Long ids grouped under keys, counting ids that are available, in use or
 * unregistered. Ids are allocated from one key, a list of keys or the least loaded key, fetched
 * with a limit, and released back. Counts are kept per key or overall, and a round-robin mode can
 * be switched on.
 */
package com.syratec.inf.maintenance.pool;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface GroupedIdStorage<TKey> {

    void clear();
    boolean add(TKey key, Long id);
    RemoveResult remove(TKey key, Long id);

    ObjectAllocResult<Long> allocateFromLeastLoaded(); // allocate from least loaded tag
    ObjectAllocResult<Long> allocate(TKey key);
    ObjectAllocResult<Long> allocate(List<TKey> keys);
    ReserveResult get(TKey key, Long id, int limit);

    boolean release(TKey key, Long id);

    void setRoundRobin(boolean value);
    boolean isRoundRobin();

    int size();
    int size(TKey key);
    boolean isEmpty();

    int availableSize();
    int availableSize(TKey key);

    int inUseSize();
    int inUseSize(TKey key);

    int unregisteredSize();

    int tagsNumber();
    Set<TKey> tags();

    void visit(StorageVisitor<Long> visitor);

    Map<String, StorageSnapshotElement> getSnapshot();
}
