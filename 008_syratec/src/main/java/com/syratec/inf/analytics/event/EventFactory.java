package com.syratec.inf.analytics.event;

import java.util.Collection;

/**
 * Factory to create Events.
 * 
 *
 */
public interface EventFactory {

	/**
	 * Creates Event
	 * 
	 * @param attributes Arbitrary internal representation of the Event
	 * @param eventType Type of Event
	 * @return E Event instance
	 * @throws NotSupportedEventException Attempt to create not supported {@link Event}
	 * @throws AttributeFormatException Invalid {@link Attribute} format
	 * @throws EventFormatException Generic error in event format
	 * @throws NullPointerException attributes is null or eventType is null
	 */
    public <E extends Event> E createEvent(Collection<? extends Attribute> attributes, Class<E> eventType) 
            throws NotSupportedEventException, AttributeFormatException, EventFormatException, NullPointerException;
	
    /**
     * Indicates whether  implementation supports creation of provided type.
     * @param eventType Type of Event
     * @return true if implementation can create provided Type of event
     * @throws NullPointerException eventType is null
     */
    public <E extends Event> boolean isSupported(Class<E> eventType) throws NullPointerException;
}
