/*
 * Read-only view of an event's attributes, held in a name-keyed map that the constructor stores as
 * given, so later changes to that map show in the event. Typed lookups use an unchecked cast, so a
 * wrong type argument fails only where the caller uses the value.
 */
package com.syratec.cti.event.base;

import com.syratec.cti.event.Attribute;
import com.syratec.cti.event.Event;
import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.Set;

public abstract class BaseEvent implements Event {

    protected final Map<String, Attribute<?>> attributes;

    public BaseEvent(Map<String, Attribute<?>> attributes) {
        this.attributes = Preconditions.checkNotNull(attributes);
    }

    @Override
    public <T> Attribute<T> getAttribute(String name) throws IllegalArgumentException {
        return (Attribute<T>)attributes.get(name);
    }

    @Override
    public <T> T getAttributeValue(String name) throws IllegalArgumentException {
        Attribute<T> attr;
        // Null comes back both for an unknown name and for an attribute whose value is null.
        if ((attr = getAttribute(name)) != null)
            return attr.getValue();
        else
            return null;
    }

    @Override
    public Set<String> getAttributeNames() {
        return attributes.keySet();
    }

    @Override
    public String toString() {
        return attributes.toString();
    }
}
