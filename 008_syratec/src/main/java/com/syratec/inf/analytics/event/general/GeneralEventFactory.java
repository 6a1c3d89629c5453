/*
 * Creates a GeneralEvent from attributes, only when the requested type is Event itself.
 */
package com.syratec.inf.analytics.event.general;

import com.syratec.inf.analytics.event.Attribute;
import com.syratec.inf.analytics.event.AttributeFormatException;
import com.syratec.inf.analytics.event.Event;
import com.syratec.inf.analytics.event.EventFactory;
import com.syratec.inf.analytics.event.EventFormatException;
import com.syratec.inf.analytics.event.NotSupportedEventException;

import java.util.Collection;
import java.util.Objects;

/**
 * General EventFactory.
 * 
 * Supports {@link Event} type only. 
 * 
 *
 */
public class GeneralEventFactory implements EventFactory {

	@Override
	public <E extends Event> E createEvent(Collection<? extends Attribute> attributes, Class<E> eventType)
			throws NotSupportedEventException, AttributeFormatException, EventFormatException, NullPointerException {
		
		// A null eventType throws NullPointerException here; a null attributes collection throws
		// it in the BaseEvent constructor.
		if (!isSupported(eventType)) {
			throw new NotSupportedEventException("Not supported event type: " + eventType);
		}
		
		// The cast holds because only Event.class passes the check, and GeneralEvent is an Event.
		@SuppressWarnings("unchecked")
		E e = (E) new GeneralEvent(attributes);
		
		return e;
	}

	@Override
	public <E extends Event> boolean isSupported(Class<E> eventType) throws NullPointerException {
		Objects.requireNonNull(eventType);
		
		// Tests from eventType toward Event: Event.class passes, but a subtype such as
		// BaseEvent.class fails, since Event is not assignable to it.
		if (eventType.isAssignableFrom(Event.class)) {
			return true;
		}
		else {
			return false;
		}
	}

}
