package com.syratec.inf.maintenance.pool;

import java.util.Collection;

/**
 * Adds per-key limits on allocated objects, plus a reservation step before allocation.
 */
public interface GroupedIdStorageExt<TKey> extends GroupedIdStorage<TKey> {

    void setLimit(TKey key, int limit);
    void setLimit(int limit);

    /**
     * Floating variants take a fraction of the storage size; getLimit still returns an int.
     */
    void setFloatingLimit(TKey key, float percents);
    void setFloatingLimit(float percents);

    int getLimit(TKey key);

    ReserveResult reserve(TKey key);
    void releaseReserved(TKey key, Long id);
    void unreserve(TKey key);

    ObjectAllocResult<String> reserve(Collection<TKey> keys);
    ObjectAllocResult<Long> allocateReserved(TKey key);
}
