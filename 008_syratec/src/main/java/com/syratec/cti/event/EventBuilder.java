package com.syratec.cti.event;

/**
 * A event builder.
 */
public interface EventBuilder<E extends Event> extends EventFactory<E> {

	/**
	 * Sets an event attribute.
	 *
	 * @param attribute an event attribute
	 *
	 * @param <T> attribute value type
	 *
	 * @return this builder for chaining
	 */
	public <T> EventBuilder<E> set(Attribute<T> attribute);

	/**
	 * Builds an event with a currently accumulated attributes.
	 *
	 * @return the event
	 *
	 */
	public E build();
}
