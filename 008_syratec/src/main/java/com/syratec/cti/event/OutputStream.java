package com.syratec.cti.event;

/**
 * An event output stream.
 *
 */
public interface OutputStream<E extends Event> extends AutoCloseable {

	/**
	 * Writes an event into the stream.
	 *
	 * @param event the event for writing
	 */
	public void write(final E event) throws OutputStreamException;

}
