package com.syratec.cti.event;

/**
 * A event attribute.
 */
public interface Attribute<T> {

	/**
	 * Gets the attribute name.
	 *
	 * @return the attribute name
	 */
	public String getName();

	/**
	 * Gets the attribute value.
	 *
	 * @return the attribute value
	 */
	public T getValue();
}
