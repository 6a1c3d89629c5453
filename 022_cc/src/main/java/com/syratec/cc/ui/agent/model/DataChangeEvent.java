/*
 * Immutable record of one change to AgentData: its source, the kind of change and the objects
 * affected.
 */
package com.syratec.cc.ui.agent.model;

import java.util.Collection;
import java.util.Collections;

/** A change of the agent's data: what changed and how. */
public class DataChangeEvent {

    private final AgentData source;
    private final DataChangeType type;
    private final Collection<?> changedObjects;

    public DataChangeEvent(AgentData source, DataChangeType type, Collection<?> changedObjects) {
        this.source = source;
        this.type = type;
        // A null collection becomes an empty list, so getChangedObjects never returns null.
        this.changedObjects = changedObjects == null ? Collections.emptyList() : changedObjects;
    }

    public AgentData getSource() {
        return source;
    }

    public DataChangeType getType() {
        return type;
    }

    public Collection<?> getChangedObjects() {
        return changedObjects;
    }
}
