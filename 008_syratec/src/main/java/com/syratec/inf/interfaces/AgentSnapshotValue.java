package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 * An agent in a snapshot of a skill group. Two are equal when they are of the same agent.
 */
public class AgentSnapshotValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;

    public AgentSnapshotValue(Long id) {
        this.id = id;
    }

    /**
     * The id of the agent.
     */
    public Long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AgentSnapshotValue)) {
            return false;
        }
        AgentSnapshotValue other = (AgentSnapshotValue) o;
        // Two values with null ids are equal, so a set keeps at most one agent without an id.
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Must agree with equals: the same id gives the same hash, and a null id gives 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "AgentSnapshotValue[" + id + "]";
    }
}
