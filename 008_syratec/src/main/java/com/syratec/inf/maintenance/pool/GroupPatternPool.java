/*
 * Declares a pool of values held per group and tagged with an int pattern. It supports add and
 * remove, allocation by pattern from listed groups, any group or the least loaded one, release
 * back to a group, and counts overall or per group.
 */
package com.syratec.inf.maintenance.pool;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface GroupPatternPool<TGroup, TValue> {

    void add(TGroup group, int pattern, TValue value);

    @NotNull
    RemoveResult remove(@NotNull TGroup group, int pattern, @NotNull TValue value);

    @NotNull
    AllocationResult<TGroup, TValue> allocate(@NotNull List<TGroup> groups, int pattern);

    @NotNull
    AllocationResult<TGroup, TValue> allocate(int pattern);

    void release(@NotNull TGroup group, @NotNull TValue value);

    @NotNull
    AllocationResult<TGroup, TValue> allocateFromLeastLoaded(int pattern);

    void clear();

    Map<String, StorageSnapshotElement> getSnapshot();


    int size();

    int available();

    int busy();

    int busy(TGroup group);

    int size(TGroup group);
}
