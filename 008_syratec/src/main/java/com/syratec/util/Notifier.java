package com.syratec.util;

/**
 * Tells one listener of type L about an event.
 */
public interface Notifier<L> {

	/**
	 * Called once for each listener that is told about the event.
	 */
	void notify(L listener);
}
