package com.syratec.concurrent.locks;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A read-write lock of a given priority around another one; its read and write locks are
 * priority locks of that priority (see ReentrantPriorityLock).
 */
public class ReentrantReadWritePriorityLock implements ReadWriteLock {

	private final ReadWriteLock lock;
	private final ReentrantPriorityLock readLock;
	private final ReentrantPriorityLock writeLock;

	public ReentrantReadWritePriorityLock(int priority) {
		this(priority, null, null);
	}

	/**
	 * @param lock the lock to take; null makes a ReentrantReadWriteLock
	 */
	public ReentrantReadWritePriorityLock(int priority, ReadWriteLock lock, String name) {
		this.lock = lock != null ? lock : new ReentrantReadWriteLock();
		// This uses the same default name as ReentrantPriorityLock; the two locks get ".read" and
		// ".write" after it.
		String n = name != null ? name : "PriorityLock-" + priority;
		// The shared family lets a thread holding one of the pair take the other without the order
		// check. ReentrantReadWriteLock still blocks a read-to-write upgrade.
		this.readLock = new ReentrantPriorityLock(priority, this.lock.readLock(), n + ".read", this);
		this.writeLock = new ReentrantPriorityLock(priority, this.lock.writeLock(), n + ".write", this);
	}

	@Override
	public Lock readLock() {
		return readLock;
	}

	@Override
	public Lock writeLock() {
		return writeLock;
	}

	@Override
	public String toString() {
		// This reports the wrapped lock, including its own state text.
		return lock.toString();
	}
}
