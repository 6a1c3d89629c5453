package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * Base of the value copies of named configuration objects. Subclasses hold the fields; this base
 * compares by class and name (subclasses add their fields on top) and makes them cloneable.
 */
public abstract class NamedValue implements NamedObject, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @Override
    public abstract String getName();

    public abstract void setName(String name);

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(getName(), ((NamedValue) obj).getName());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getName());
    }

    /**
     * Whether the other object may equal this one; subclasses that compare their own fields narrow
     * it to their class.
     */
    protected boolean canEqual(Object other) {
        return other instanceof NamedValue;
    }

    /**
     * A shallow copy.
     */
    @Override
    public NamedValue clone() {
        try {
            return (NamedValue) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
