package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Base of the value copies of named configuration objects. Subclasses hold the fields; this base
 * compares by class and name (subclasses add their fields on top) and makes them cloneable.
 */
public abstract class NamedValue implements NamedObject, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Extra named values that travel with the object (e.g. a campaign's script bytes, a prompt's
     * "missingFile" mark); they take no part in equality.
     */
    private HashMap<String, Object> attributes;

    @Override
    public abstract String getName();

    public abstract void setName(String name);

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class check: values of two different subclasses never equal each other, even with
        // the same name.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(getName(), ((NamedValue) obj).getName());
    }

    @Override
    public int hashCode() {
        // Matches equals, which also uses only the name; a subclass that adds fields to equals
        // must add them here too.
        return Objects.hashCode(getName());
    }

    /**
     * Whether the other object may equal this one; subclasses that compare their own fields narrow
     * it to their class.
     */
    protected boolean canEqual(Object other) {
        return other instanceof NamedValue;
    }

    public Map<String, Object> getAttributes() {
        // Created on first use, so objects that never get attributes carry no map; getAttribute
        // and removeAttribute never create it.
        if (attributes == null) {
            attributes = new HashMap<>();
        }
        return attributes;
    }

    public Object getAttribute(String name) {
        return attributes == null ? null : attributes.get(name);
    }

    /**
     * @return the value the attribute had before, or null
     */
    public Object setAttribute(String name, Object value) {
        // Creates the map first if there is none.
        return getAttributes().put(name, value);
    }

    /**
     * @return the value the attribute had, or null
     */
    public Object removeAttribute(String name) {
        return attributes == null ? null : attributes.remove(name);
    }

    /**
     * A shallow copy; the copy gets its own attribute map.
     */
    @Override
    public NamedValue clone() {
        try {
            // super.clone copies fields shallowly; without the new map below, the copy and the
            // original would share one attribute map.
            NamedValue result = (NamedValue) super.clone();
            if (attributes != null) {
                result.attributes = new HashMap<>(attributes);
            }
            return result;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, as the class implements Cloneable; wrapped unchecked so clone need
            // not declare it.
            throw new IllegalStateException(e);
        }
    }
}
