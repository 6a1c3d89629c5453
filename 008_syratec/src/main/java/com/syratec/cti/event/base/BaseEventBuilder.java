/*
 * Collects attributes by name in a caller-supplied map and hands that map to an EventFactory to
 * make events.
 */
package com.syratec.cti.event.base;

import com.syratec.cti.event.Attribute;
import com.syratec.cti.event.Event;
import com.syratec.cti.event.EventBuilder;
import com.syratec.cti.event.EventFactory;
import com.google.common.base.Preconditions;

import java.util.Map;

public class BaseEventBuilder<E extends Event> implements EventBuilder<E> {

    private final EventFactory<E> factory;
    private final Map<String, Attribute<?>> attributes;

    public BaseEventBuilder(EventFactory<E> factory, Map<String, Attribute<?>> attributes) {
        this.factory = Preconditions.checkNotNull(factory);
        this.attributes = Preconditions.checkNotNull(attributes);
    }

    @Override
    public E create(Map<String, Attribute<?>> attributes) {
        // Ignores the collected attributes and builds straight from the given map.
        return factory.create(attributes);
    }

    @Override
    public <T> EventBuilder<E> set(Attribute<T> attribute) {
        // A second attribute with the same name replaces the first.
        attributes.put(attribute.getName(), attribute);
        return this;
    }

    @Override
    public E build() {
        // Each build passes this same map instance to the factory.
        return factory.create(attributes);
    }
}
