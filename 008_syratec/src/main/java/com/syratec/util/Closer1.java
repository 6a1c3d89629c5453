package com.syratec.util;

import java.util.LinkedList;

/**
 * Closes resources registered with it, in the order of the list: {@link Resource#first()} puts a
 * resource at the front (so, registered in opening order, resources close in reverse order).
 * Every resource is closed even when some fail; the first failure is then thrown, with the others
 * added to it as suppressed, unless {@link #suppress()} was called.
 *
 * @param <E> what the close of a resource may throw
 */
public class Closer1<E extends Throwable> {

	/**
	 * The list order is the close order; close() takes items from the front.
	 */
	private final LinkedList<Closeable> closeables = new LinkedList<Closeable>();
	private boolean suppressed;

	Closer1() {
	}

	private abstract class Closeable {
		abstract void doClose() throws Throwable;

		/** Puts this at the front of the list, to be closed before those already there. */
		public void first() {
			// This locks the outer closer, the same lock close() takes when it removes items.
			synchronized (Closer1.this) {
				closeables.addFirst(this);
			}
		}

		/** Puts this at the end of the list, to be closed after those already there. */
		public void last() {
			synchronized (Closer1.this) {
				closeables.addLast(this);
			}
		}
	}

	/** A resource held in {@link #ref}, closed by {@link #close()}. */
	public abstract class Resource extends Closeable {
		protected final Object ref;

		public Resource(Object ref) {
			this.ref = ref;
		}

		protected abstract void close() throws E;

		@Override
		void doClose() throws Throwable {
			// A resource registered with a null ref is skipped, so an open that returned nothing
			// needs no check of its own.
			if (ref != null) {
				close();
			}
		}
	}

	/** Something to do when the closer closes. */
	public abstract class Action extends Closeable {
		protected abstract void close() throws E;

		@Override
		void doClose() throws Throwable {
			close();
		}
	}

	/** From now on close failures are not thrown (e.g. when another failure is being handled). */
	public synchronized void suppress() {
		suppressed = true;
	}

	/** Closes everything registered (once); throws the first failure unless suppressed. */
	@SuppressWarnings("unchecked")
	public void close() throws E {
		Throwable failure = null;
		while (true) {
			Closeable next;
			synchronized (this) {
				if (closeables.isEmpty()) {
					break;
				}
				// Each item is removed before it closes, so a second close() does not close it
				// again. Items registered during closing are still picked up by this loop.
				next = closeables.removeFirst();
			}
			try {
				// This runs outside the lock, so other threads are not held up while a resource
				// closes.
				next.doClose();
			} catch (Throwable t) {
				if (failure == null) {
					failure = t;
				} else {
					failure.addSuppressed(t);
				}
			}
		}
		boolean quiet;
		synchronized (this) {
			// The flag is read after closing, so a suppress() made during closing still counts.
			quiet = suppressed;
		}
		if (failure != null && !quiet) {
			// The cast is unchecked: a RuntimeException or Error is thrown as it is, even when it
			// is not an E.
			throw (E) failure;
		}
	}
}
