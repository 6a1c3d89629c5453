package com.syratec.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of type L, told of events by {@link Notifier}s. A listener that fails does not keep
 * the others from being told.
 */
public class Listeners<L> {

	private static final Logger LOG = new Logger(Listeners.class);

	/**
	 * Copy-on-write, so a listener may add or remove listeners during notify without disturbing
	 * the loop.
	 */
	private final CopyOnWriteArrayList<L> listeners = new CopyOnWriteArrayList<L>();

	public void addListener(L listener) {
		// A listener already present, by equals, is not added again.
		listeners.addIfAbsent(listener);
	}

	public void removeListener(L listener) {
		listeners.remove(listener);
	}

	/** Tells every listener, in the order they were added. */
	public void notify(Notifier<? super L> notifier) {
		for (L listener : listeners) {
			try {
				notifier.notify(listener);
			} catch (RuntimeException e) {
				LOG.error("Listener " + listener + " failed", e);
			}
		}
	}
}
