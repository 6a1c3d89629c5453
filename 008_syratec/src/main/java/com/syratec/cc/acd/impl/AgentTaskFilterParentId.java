package com.syratec.cc.acd.impl;

/**
 * Only the tasks whose parent is the task with the given id.
 */
public class AgentTaskFilterParentId extends AgentTaskFilter {

    private final String parentId;

    /**
     * The parent id is kept as given, null included; the visitor decides how it matches tasks.
     */
    public AgentTaskFilterParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentId() {
        return parentId;
    }

    @Override
    public <R> R accept(AgentTaskFilterVisitor<R> visitor) throws Exception {
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return "AgentTaskFilterParentId{" + parentId + "}";
    }
}
