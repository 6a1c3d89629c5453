package com.syratec.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A {@link Listenable} that only keeps its listeners (for owners that tell them themselves, or
 * never).
 */
public class SimpleListenable<L> implements Listenable<L> {

	/**
	 * Copy-on-write, so listeners may be added or removed while another thread goes through them.
	 */
	private final CopyOnWriteArrayList<L> listeners = new CopyOnWriteArrayList<L>();

	@Override
	public void addListener(L listener) {
		// A listener added twice is kept once.
		listeners.addIfAbsent(listener);
	}

	@Override
	public void removeListener(L listener) {
		listeners.remove(listener);
	}

	public Collection<L> getListeners() {
		return new ArrayList<L>(listeners);
	}
}
