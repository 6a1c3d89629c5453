package com.syratec.concurrent.locks;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock of a given priority around another lock: a thread is to take such locks in rising
 * priority (a breach is logged, see LockOrder), which keeps the locks of the server free of
 * deadlocks.
 */
public class ReentrantPriorityLock implements Lock, LockOrder.Prioritized {

	private final int priority;
	private final Lock lock;
	private final String name;
	private final Object family;

	public ReentrantPriorityLock(int priority) {
		this(priority, null);
	}

	public ReentrantPriorityLock(int priority, Lock lock) {
		this(priority, lock, null);
	}

	/**
	 * @param lock the lock to take; null makes a ReentrantLock
	 */
	public ReentrantPriorityLock(int priority, Lock lock, String name) {
		this(priority, lock, name, null);
	}

	ReentrantPriorityLock(int priority, Lock lock, String name, Object family) {
		this.priority = priority;
		this.family = family != null ? family : this;
		this.lock = lock != null ? lock : new ReentrantLock();
		this.name = name != null ? name : "PriorityLock-" + priority;
	}

	@Override
	public int priority() {
		return priority;
	}

	@Override
	public Object family() {
		return family;
	}

	/** @return the lock this one takes */
	public Lock getLock() {
		return lock;
	}

	@Override
	public void lock() {
		LockOrder.check(this, name);
		lock.lock();
		LockOrder.acquired(this);
	}

	@Override
	public void lockInterruptibly() throws InterruptedException {
		LockOrder.check(this, name);
		lock.lockInterruptibly();
		LockOrder.acquired(this);
	}

	@Override
	public boolean tryLock() {
		LockOrder.check(this, name);
		boolean locked = lock.tryLock();
		if (locked) {
			LockOrder.acquired(this);
		}
		return locked;
	}

	@Override
	public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
		LockOrder.check(this, name);
		boolean locked = lock.tryLock(time, unit);
		if (locked) {
			LockOrder.acquired(this);
		}
		return locked;
	}

	@Override
	public void unlock() {
		lock.unlock();
		LockOrder.released(this);
	}

	@Override
	public Condition newCondition() {
		return lock.newCondition();
	}

	@Override
	public String toString() {
		return name + "(" + priority + ")[" + lock + "]";
	}
}
