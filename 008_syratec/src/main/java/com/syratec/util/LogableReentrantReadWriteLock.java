/*
 * Wraps a reentrant read-write lock so that lock() and lockInterruptibly() wait at most a
 * configured timeout. When a wait fails, the code collects stack dumps of the threads that hold
 * the lock. Both lock views send each successful acquisition through handleLockResult, which
 * counts holds per thread in one shared concurrent map. Their unlock methods lower that count and
 * drop the thread at zero. On timeout or interruption the dumps of every tracked thread go to the
 * optional consumer and into an unchecked exception.
 */
package com.syratec.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class LogableReentrantReadWriteLock extends ReentrantReadWriteLock {

	private static final long serialVersionUID = 1271175672320228014L;

	private final long timeoutMs;

	private final DumpConsumer dumpCons;
	
	private final LogableReentrantReadLock readLock;
	private final LogableReentrantWriteLock writeLock;
	
	/**
	 * Holds per thread taken through these views, with read and write holds counted together. Only
	 * threads in this map appear in dumps.
	 */
	private transient Map<Thread,Long> threads = new ConcurrentHashMap<>();

	public LogableReentrantReadWriteLock(long timeoutMs, DumpConsumer dumpCons) {
		this(timeoutMs, dumpCons, false);
	}

	public LogableReentrantReadWriteLock(long timeoutMs, DumpConsumer dumpCons, boolean fair) {
		super(fair);
		this.timeoutMs = timeoutMs;
		this.dumpCons = dumpCons;
		// The views wrap this instance, and the readLock() and writeLock() overrides return them
		// in place of the superclass views.
		this.readLock = new LogableReentrantReadLock(this);
		this.writeLock = new LogableReentrantWriteLock(this);
	}

	@Override
	public ReadLock readLock() {
		return readLock;
	}

	@Override
	public WriteLock writeLock() {
		return writeLock;
	}

	private String getDumps() {
		return threads.keySet().stream()
				.map(t -> t.toString() + "\n" + dumpThread(t)).collect(Collectors.joining("\n"));
	}

	/**
	 * Puts each stack frame on its own line by turning the commas of the array's printed form into
	 * line breaks.
	 */
	private static String dumpThread(Thread t) {
		return Arrays.toString(t.getStackTrace()).replace(",", "\n");
	}

	private class LogableReentrantReadLock extends ReadLock {
		private static final long serialVersionUID = 3388887242883240909L;

		protected LogableReentrantReadLock(ReentrantReadWriteLock lock) {
			super(lock);
		}

		/**
		 * Waits at most timeoutMs rather than indefinitely. Because lock() declares no checked
		 * exception, an interruption becomes an unchecked LockInteruptedException.
		 */
		@Override
		public void lock() {
			try {
				handleLockResult(super.tryLock(timeoutMs, TimeUnit.MILLISECONDS));
			} catch (InterruptedException e) {
				String dumps = getDumps();
				notifyDump(dumps);
				throw new LockInteruptedException(dumps, e);
			}
		}

		@Override
		public void lockInterruptibly() throws InterruptedException {
			handleLockResult(super.tryLock(timeoutMs, TimeUnit.MILLISECONDS));
		}

		@Override
		public boolean tryLock() {
			// A failed immediate attempt also goes through handleLockResult, so it throws
			// LockTimedOutException rather than returning false.
			boolean locked = super.tryLock();
			handleLockResult(locked);
			return locked;
		}

		@Override
		public boolean tryLock(long timeout, TimeUnit unit) throws InterruptedException {
			// waits shorter than the configured timeout are neither tracked nor reported
			if (unit.MILLISECONDS.convert(timeout, unit) < timeoutMs) {
				return super.tryLock(timeout, unit);
			}
			// For example, with timeoutMs 500, tryLock(2, SECONDS) converts to 2000, which is not
			// below 500, so the wait is cut to 500 ms and the outcome is tracked or reported.
			boolean locked = super.tryLock(timeoutMs, TimeUnit.MILLISECONDS);
			handleLockResult(locked);
			return locked;
		}

		@Override
		public void unlock() {
			// The superclass unlock runs first, so if it throws, the hold count is left unchanged.
			super.unlock();
			handleUnlock();
		}
	}

	/**
	 * On success, adds one hold for the caller, starting an absent entry at 1. On failure,
	 * snapshots the holders' dumps before throwing.
	 */
	private void handleLockResult(boolean locked) {
		if (!locked) {
			String dumps = getDumps();
			notifyDump(dumps);
			throw new LockTimedOutException(dumps);
		} else {
			threads.compute(Thread.currentThread(),
					(k, v) -> (v == null) ? Long.valueOf(1l) : Long.valueOf(v.longValue() + 1l));
		}
	}

	private void notifyDump(String dumps) {
		if(dumpCons != null) {
			dumpCons.accept(dumps);
		}
	}

	private void handleUnlock() {
		// Returning null from compute removes the entry, so a thread's last release takes it out
		// of the dumps. A thread that was never counted, such as one that locked through a short
		// tryLock, stays absent.
		Long result = threads.compute(Thread.currentThread(),
				(k, v) -> (v == null) ? null
						: (v.longValue() == 1l) ? null : Long.valueOf(v.longValue() - 1l));
		if (result == null) {
			threads.remove(Thread.currentThread());
		}
	}

	/**
	 * Thrown when a wait reaches the timeout. getDump returns the holder dumps taken at that
	 * moment.
	 */
	public static class LockTimedOutException extends RuntimeException {

		private static final long serialVersionUID = 1883535327788586847L;
		private final String dump;

		public LockTimedOutException(String dump) {
			super();
			this.dump = dump;
		}

		public String getDump() {
			return dump;
		}
	}

	public static class LockInteruptedException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		private final String dump;

		public LockInteruptedException(String dump, InterruptedException e) {
			super(e);
			this.dump = dump;
		}

		public String getDump() {
			return dump;
		}
	}

	private class LogableReentrantWriteLock extends WriteLock {
		private static final long serialVersionUID = 1L;

		protected LogableReentrantWriteLock(ReentrantReadWriteLock lock) {
			super(lock);
		}

		@Override
		public void lock() {
			try {
				handleLockResult(super.tryLock(timeoutMs, TimeUnit.MILLISECONDS));
			} catch (InterruptedException e) {
				String dumps = getDumps();
				notifyDump(dumps);
				throw new LockInteruptedException(dumps, e);
			}
		}

		@Override
		public void lockInterruptibly() throws InterruptedException {
			handleLockResult(super.tryLock(timeoutMs, TimeUnit.MILLISECONDS));
		}

		@Override
		public boolean tryLock() {
				boolean locked = super.tryLock();
				handleLockResult(locked);
				return locked;
		}

		@Override
		public boolean tryLock(long timeout, TimeUnit unit) throws InterruptedException {
			// waits shorter than the configured timeout are neither tracked nor reported
			if (unit.MILLISECONDS.convert(timeout, unit) < timeoutMs) {
				return super.tryLock(timeout, unit);
			}
			boolean locked = super.tryLock(timeoutMs, TimeUnit.MILLISECONDS);
			handleLockResult(locked);
			return locked;
		}

		@Override
		public void unlock() {
			super.unlock();
			// Applies the same decrement as handleUnlock, after the write lock is released.
			Long result = threads.compute(Thread.currentThread(),
					(k, v) -> (v == null) ? null
							: (v.longValue() == 1l) ? null : Long.valueOf(v.longValue() - 1l));
			if (result == null) {
				threads.remove(Thread.currentThread());
			}
		}
	}
	
	@Override
	public String toString() {
		return "{" + super.toString() + ", timeoutMs=" + timeoutMs + ", dumpCons=" + dumpCons + ", threads="
				+ threads + "}";
	}
	
	
	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
	}
	
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		// Field initializers do not run on deserialization and the map is transient, so it is
		// recreated empty. Holders recorded before serialization are not carried over.
		this.threads = new ConcurrentHashMap<>();
	}


	/**
	 * Serializable so that the consumer field can be written out with the lock.
	 */
	public static interface DumpConsumer extends Consumer<String>, Serializable{}
}
