/*
 * Immutable id and name copied from any named-id object, so the group can be serialized and
 * compared by value.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;

import java.io.Serializable;
import java.util.Objects;

/**
 * Id and name of an agent group.
 */
public class AgentGroupKeyValue implements Serializable, NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String name;

    /**
     * Copies id and name once from the given group; a null group throws NullPointerException.
     */
    public AgentGroupKeyValue(NamedIdObject<Long> group) {
        this.id = group.getId();
        this.name = group.getName();
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AgentGroupKeyValue)) {
            return false;
        }
        AgentGroupKeyValue that = (AgentGroupKeyValue) o;
        // Equal only when both id and name match, and either may be null; if the group is renamed
        // after the copy, the old copy no longer equals a new one.
        return Objects.equals(id, that.id) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "{id=" + id + " name=" + name + '}';
    }
}
