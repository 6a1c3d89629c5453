package com.syratec.inf.analytics.event;

/**
 * Output stream for events. 
 * 
 *
 */
public interface EventOutputStream<E extends Event> extends AutoCloseable {

	/**
	 * Write {@link Event} in a blocking mode.
	 */
	void write(E event);
}
