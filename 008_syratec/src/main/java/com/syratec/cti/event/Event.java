package com.syratec.cti.event;

import java.util.Set;

/**
 * An event consisting of attributes.
 */
public interface Event {

	/**
	 * Gets an attribute with a specified name.
	 *
	 * @param attributeName the name of the attribute
	 * @param <T> the attribute value type
	 *
	 * @return the attribute
	 *
	 * @throws IllegalArgumentException to indicate that the specified attribute is not a part of the event
	 */
	public <T> Attribute<T> getAttribute(String attributeName) throws IllegalArgumentException;

	/**
	 * Gets an attribute value with specified name.
	 *
	 * @param attributeName the name of the attribute
	 * @param <T> the attribute value type
	 *
	 * @return the attribute value
	 *
	 * @throws IllegalArgumentException to indicate that the specified attribute is not a part of the event
	 */
	public <T> T getAttributeValue(String attributeName) throws IllegalArgumentException;

	/**
	 * Gets the event attribute names.
	 *
	 * @return the attribute names
	 */
	public Set<String> getAttributeNames();
}
