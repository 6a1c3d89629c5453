/*
 * Holds one task id and, in accept, hands itself to the visitor's task-id overload; the id is kept
 * and printed as given, null included.
 */
package com.syratec.cc.acd.impl;

/**
 * Only the task with the given id.
 */
public class AgentTaskFilterTaskId extends AgentTaskFilter {

    private final String taskId;

    public AgentTaskFilterTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    @Override
    public <R> R accept(AgentTaskFilterVisitor<R> visitor) throws Exception {
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return "AgentTaskFilterTaskId{" + taskId + "}";
    }
}
