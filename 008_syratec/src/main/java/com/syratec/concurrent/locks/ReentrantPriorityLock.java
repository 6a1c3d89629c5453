package com.syratec.concurrent.locks;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock of a given priority around another lock. A thread takes priority locks in rising
 * priority, which keeps the server's locks free of deadlocks: taking a lock whose priority is not
 * above the one the thread took last (and still holds) fails with an IllegalStateException, unless
 * {@link #advancedCheck()} of a subclass accepts it. Taking a lock again that the thread holds is
 * always allowed.
 */
public class ReentrantPriorityLock implements Lock {

	/** Per thread: the priority locks it holds, the one taken last first (once per hold). */
	protected static final ThreadLocal<Deque<ReentrantPriorityLock>> ownedLocks = ThreadLocal.withInitial(ArrayDeque::new);

	private final int priority;
	private final Lock lock;
	private final String name;
	private final Object family;
	private volatile Thread owner;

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

	/**
	 * @param family locks of one family (the read and write locks of one read-write lock) may be
	 *               taken in any order
	 */
	ReentrantPriorityLock(int priority, Lock lock, String name, Object family) {
		this.priority = priority;
		this.lock = lock != null ? lock : new ReentrantLock();
		this.name = name != null ? name : "PriorityLock-" + priority;
		// The family defaults to the lock itself, so only the locks of one read-write lock share a
		// family.
		this.family = family != null ? family : this;
	}

	public int getPriority() {
		return priority;
	}

	/** @return the lock this one takes */
	public Lock getLock() {
		return lock;
	}

	/**
	 * Whether this thread may take this lock after the lock it took last, which it still holds
	 * (the first of {@link #ownedLocks}): its priority must be higher.
	 */
	protected boolean advancedCheck() {
		// This is called only when the deque is not empty, so getFirst does not throw.
		ReentrantPriorityLock last = ownedLocks.get().getFirst();
		return priority > last.priority || family == last.family;
	}

	private void checkOrder() {
		Deque<ReentrantPriorityLock> owned = ownedLocks.get();
		// A lock the thread already holds passes at any place in the order. For example, holding
		// A(1) and then B(5), taking A again is allowed.
		if (!owned.isEmpty() && !owned.contains(this) && !advancedCheck()) {
			throw new IllegalStateException("Lock " + this + " taken after " + owned.getFirst()
					+ ": priority locks are taken in rising priority");
		}
	}

	private void acquired() {
		// One entry is kept per hold, so a lock taken twice is listed twice and needs two unlocks.
		ownedLocks.get().addFirst(this);
		owner = Thread.currentThread();
	}

	@Override
	public void lock() {
		// The order is checked before blocking, so a wrong order throws without waiting or holding
		// anything.
		checkOrder();
		lock.lock();
		acquired();
	}

	@Override
	public void lockInterruptibly() throws InterruptedException {
		checkOrder();
		lock.lockInterruptibly();
		acquired();
	}

	@Override
	public boolean tryLock() {
		// The check runs even when the attempt then fails; only a success is recorded.
		checkOrder();
		boolean locked = lock.tryLock();
		if (locked) {
			acquired();
		}
		return locked;
	}

	@Override
	public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
		checkOrder();
		boolean locked = lock.tryLock(time, unit);
		if (locked) {
			acquired();
		}
		return locked;
	}

	@Override
	public void unlock() {
		Deque<ReentrantPriorityLock> owned = ownedLocks.get();
		// This removes the most recent hold of this lock. The owner is cleared only when no hold
		// is left.
		boolean lastHold = owned.removeFirstOccurrence(this) && !owned.contains(this);
		if (lastHold && owner == Thread.currentThread()) {
			owner = null;
		}
		// This is called after the bookkeeping; whether the thread really holds the lock is left
		// to the wrapped lock.
		lock.unlock();
	}

	@Override
	public Condition newCondition() {
		return lock.newCondition();
	}

	/** @return the thread that holds the lock and where it is, for diagnostics */
	public String getOwnerInfo() {
		// The volatile owner lets other threads read it here. The stack trace is only a snapshot
		// and may be empty.
		Thread t = owner;
		if (t == null) {
			return "[" + name + " not held]";
		}
		StringBuilder out = new StringBuilder("[" + name + " held by " + t.getName() + "]");
		for (StackTraceElement e : t.getStackTrace()) {
			out.append("\n\tat ").append(e);
		}
		return out.toString();
	}

	@Override
	public String toString() {
		return name + "(" + priority + ")";
	}
}
