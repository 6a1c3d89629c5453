/*
 * Holds a disposition's id, flags, name, description, timeout and transfer number in final fields
 * set once by the constructor. It is serializable, and equals and hashCode compare values over all
 * six fields rather than identity.
 */
package com.syratec.cc.interfaces.agent;

import com.syratec.inf.interfaces.NamedIdObject;

import java.io.Serializable;
import java.util.Objects;

/**
 * A disposition as the agent desktop receives it.
 */
public class AgentDispositionValue implements NamedIdObject<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final long flags;
    private final String name;
    private final String description;
    private final long timeout;
    private final String numberForTransfersAndConferences;

    /**
     * No checks are made: the id and the strings may be null, which equals and hashCode handle
     * through Objects.
     */
    public AgentDispositionValue(Long id, long flags, String name, String description, long timeout,
                                 String numberForTransfersAndConferences) {
        this.id = id;
        this.flags = flags;
        this.name = name;
        this.description = description;
        this.timeout = timeout;
        this.numberForTransfersAndConferences = numberForTransfersAndConferences;
    }

    @Override
    public Long getId() {
        return id;
    }

    public long getFlags() {
        return flags;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getNumberForTransfersAndConferences() {
        return numberForTransfersAndConferences;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AgentDispositionValue)) {
            return false;
        }
        AgentDispositionValue that = (AgentDispositionValue) o;
        // Compares every field, so two dispositions with the same id but a different name or
        // timeout are not equal.
        return flags == that.flags && timeout == that.timeout && Objects.equals(id, that.id)
                && Objects.equals(name, that.name) && Objects.equals(description, that.description)
                && Objects.equals(numberForTransfersAndConferences, that.numberForTransfersAndConferences);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects always get equal
        // hashes.
        return Objects.hash(id, flags, name, description, timeout, numberForTransfersAndConferences);
    }

    @Override
    public String toString() {
        // Leaves out the description and the transfer number, so two values that print the same
        // can still be unequal.
        return "{id=" + id + " name=" + name + " flags=" + flags + " timeout=" + timeout + '}';
    }
}
