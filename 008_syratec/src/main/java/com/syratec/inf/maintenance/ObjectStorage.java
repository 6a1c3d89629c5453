/*
 * Generic storage of values that can be added, removed, fetched with a timeout, and released
 * again.
 */
package com.syratec.inf.maintenance;

import com.syratec.inf.maintenance.pool.ObjectAllocResult;

public interface ObjectStorage<TValue>{
    void add(TValue value);
    boolean remove(TValue value);
    ObjectAllocResult<TValue> get(int timeout);
    ObjectAllocResult<TValue> poll(long timeout);
    void release(TValue value);
}
