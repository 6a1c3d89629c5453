/*
 * Hands event creation to factories registered per exact event class, held in a concurrent map so
 * registration and lookup may run from several threads. createEvent looks up the factory for the
 * requested class and passes it the attributes; an unregistered class fails with
 * NotSupportedEventException.
 */
package com.syratec.inf.analytics.event.base;

import com.syratec.inf.analytics.event.Attribute;
import com.syratec.inf.analytics.event.AttributeFormatException;
import com.syratec.inf.analytics.event.Event;
import com.syratec.inf.analytics.event.EventFactory;
import com.syratec.inf.analytics.event.EventFactoryService;
import com.syratec.inf.analytics.event.EventFormatException;
import com.syratec.inf.analytics.event.NotSupportedEventException;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base implementation of {@link EventFactoryService}.
 * 
 *
 */
public final class BaseEventFactoryService implements EventFactoryService {

	/**
	 * Keyed by exact class, so a factory registered for one event type is not found for its
	 * subtypes or supertypes. ConcurrentHashMap throws NullPointerException on null keys or
	 * values.
	 */
	private final Map<Class<? extends Event>, EventFactory> factories;
	
	public BaseEventFactoryService() {
		factories = new ConcurrentHashMap<Class<? extends Event>, EventFactory>();
	}
	
    @Override
    public <E extends Event> E createEvent(final Collection<? extends Attribute> attributes,
            final Class<E> eventType)
            throws NotSupportedEventException, AttributeFormatException, EventFormatException {
		EventFactory eventFactory = get(eventType);
		if (eventFactory != null) {
			return eventFactory.createEvent(attributes, eventType);
		} 
		throw new NotSupportedEventException("Not supported event type:" + eventType.getName());
    }

    @Override
    public <E extends Event> boolean isSupported(final Class<E> eventType) {
    	// Checks registration only; the registered factory's own isSupported is not asked, so its
    	// createEvent may still reject the type.
    	return factories.containsKey(eventType);
    }

	@Override
	public <E extends Event> EventFactory register(EventFactory factory, Class<E> eventType) {
		return factories.put(eventType, factory);
	}

	@Override
	public <E extends Event> EventFactory unregister(Class<E> eventType) {
		return factories.remove(eventType);
	}
	
	@Override
	public <E extends Event> EventFactory get(Class<E> eventType) {
		return factories.get(eventType);
	}
}
