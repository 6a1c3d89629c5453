package com.syratec.cti.event;

import java.util.Map;

/**
 * A event factory.
 */
public interface EventFactory<E extends Event> {

	/**
	 * Creates a new event with specified attributes.
	 *
	 * @param attributes map of attribute name:value pairs
	 *
	 * @return the event
	 */
	public E create(Map<String, Attribute<?>> attributes);

}
