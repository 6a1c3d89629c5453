package com.syratec.inf.maintenance.pool;

/**
 * Storage interface. Supports
 * <ul>
 * <li>Pool allocation and release
 * <li>Setting limit for allocation
 * <li>Pool reservation and reservation release
 * </ul>
 *
 * {@link #add(Object)} puts object to storage
 * {@link #remove(Object)} removes object from storage
 * <p/>
 * {@link #allocate()} allocates an object from the storage.
 * {@link #release(Object)} returns an allocated object to the storage.
 * <p/>
 * Limits.
 * {@link #setLimit(int)} sets maximum number of allocated objects.
 * {@link #setFloatingLimit(float)} sets maximum number of allocated objects in percents of storage size.
 *
 * @param <TValue> type of pool's object
 */
public interface ObjectStorage<TValue> {

    void setLimit(int limit);

    void setFloatingLimit(float percents);

    int getLimit();

    void setRoundRobin(boolean rr);

    boolean add(TValue value);

    RemoveResult remove(TValue value);

    ReserveResult reserve();

    void unreserve();

    ObjectAllocResult<TValue> allocateReserved();

    /**
     * Releases an object allocated from reservation
     *
     * @param value object to release
     * @return result of release
     */
    boolean releaseReserved(TValue value);

    /**
     * Results with a value also carry the group set by the caller.
     */
    ObjectAllocResult<TValue> allocate();

    ReserveResult get(TValue value, int timeout);

    boolean release(TValue value);

    int size();

    boolean isEmpty();

    /**
     * Amount of currently free objects
     *
     * @return st [0, #size()]
     */
    int availableSize();

    /**
     * Amount of currently allocated objects
     *
     * @return st [0, #size()]
     */
    int inUseSize();


    int unregisteredSize();

    /**
     * Visits list with visitor
     *
     * @param visitor visitor to visit
     */
    void visit(StorageVisitor<TValue> visitor);
}
