package com.syratec.inf.maintenance.pool;

import java.util.Collection;

/**
 * Adds per-key limits, expressed in days, plus a reservation step before allocation.
 */
public interface GroupedIdStorageExt<TKey> extends GroupedIdStorage<TKey> {

    void setLimit(TKey key, int days);
    void setLimit(int days);

    /**
     * Floating variants accept fractional days; getLimit still returns an int.
     */
    void setFloatingLimit(TKey key, float days);
    void setFloatingLimit(float days);

    int getLimit(TKey key);

    ReserveResult reserve(TKey key);
    void releaseReserved(TKey key, Long id);
    void unreserve(TKey key);

    ObjectAllocResult<String> reserve(Collection<TKey> keys);
    ObjectAllocResult<Long> allocateReserved(TKey key);
}
