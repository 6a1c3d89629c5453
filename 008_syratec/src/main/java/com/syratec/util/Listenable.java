package com.syratec.util;

/**
 * Something listeners of type L can register with.
 */
public interface Listenable<L> {

	/**
	 * Duplicates depend on the implementation: ListenersProxy keeps a listener added twice twice.
	 */
	void addListener(L listener);

	void removeListener(L listener);
}
