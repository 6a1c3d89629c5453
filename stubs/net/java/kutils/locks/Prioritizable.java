/*
 * Stand-in for net.java.kutils.locks.Prioritizable, an outside library that no registry serves here.
 * Only the member its callers use.
 */
package net.java.kutils.locks;

/**
 * Something that waits for a {@link PriorityLock} with a priority: the higher the value, the earlier
 * it gets the lock.
 */
public interface Prioritizable {

    int getPriorityValue();
}
