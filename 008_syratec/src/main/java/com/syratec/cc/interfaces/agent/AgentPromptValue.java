/*
 * Immutable prompt record of id, name, description and duration, any of which may be null.
 * Equality and hashing cover all four fields. Matching uses instanceof, so subclass instances can
 * compare equal.
 */
package com.syratec.cc.interfaces.agent;

import com.syratec.inf.interfaces.NamedIdObject;

import java.io.Serializable;
import java.util.Objects;

/**
 * A prompt as agents see it, with its duration.
 */
public class AgentPromptValue implements NamedIdObject<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String name;
    private final String description;
    /**
     * A Long, so it may be null; callers must check it before unboxing.
     */
    private final Long duration;

    public AgentPromptValue(Long id, String name, String description, Long duration) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.duration = duration;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Long getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof rather than an exact class check, so a subclass instance can equal a
        // plain prompt.
        if (!(o instanceof AgentPromptValue)) {
            return false;
        }
        AgentPromptValue that = (AgentPromptValue) o;
        // The description takes part in equality, but toString leaves it out, so two unequal
        // prompts can print the same text.
        return Objects.equals(id, that.id) && Objects.equals(name, that.name)
                && Objects.equals(description, that.description) && Objects.equals(duration, that.duration);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares.
        return Objects.hash(id, name, description, duration);
    }

    @Override
    public String toString() {
        return "{id=" + id + " name=" + name + " duration=" + duration + '}';
    }
}
