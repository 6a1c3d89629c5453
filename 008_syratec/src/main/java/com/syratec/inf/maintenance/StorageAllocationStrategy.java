package com.syratec.inf.maintenance;

/**
 * Used to decide whether domain is migrating or not.
 * When to start allocation
 * when hold till deallocation.
 *
 */
public interface StorageAllocationStrategy<TValue, TTag> {

    /**
     * @param tag to check.
     * @return true if allocation is permitted on of a specific tag.
     */
    boolean isAllocationPermittedForTag(TTag tag);

    void onRegistered(TTag tag, TValue value);


    /**
     * Notification for implementations on allocated object. For
     * enabling/disabling specific tags.
     *
     * @param tag used to categorize allocated object.
     * @param value newly allocated object.
     */
    void onAllocated(TTag tag, TValue value);

    /**
     * The rejected value is typed Object, so it need not be a TValue.
     */
    void onRejected(TTag tag, Object value);

    /**
     * Notification for implementations on released object. For
     * enabling/disabling specific tags.
     *
     * @param tag used to categorize deallocated object.
     * @param value recently deallocated object.
     */
    void onReleased(TTag tag, TValue value);

    /**
     * Notification for implementations on removed object. For
     * enabling/disabling specific tags.
     *
     * @param tag used to categorize removed object.
     * @param value recently removed object.
     */
    void onRemoved(TTag tag, TValue value);

}
