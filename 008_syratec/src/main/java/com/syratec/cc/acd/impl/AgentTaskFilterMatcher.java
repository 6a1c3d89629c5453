/*
 * Visitor that tests one agent task against a filter node and answers true or false for a task-id,
 * parent-id or call-type filter. The in-progress map, keyed by task id, is used only by the
 * call-type test.
 */
package com.syratec.cc.acd.impl;

import java.util.Map;

public class AgentTaskFilterMatcher implements AgentTaskFilterVisitor<Boolean> {

    private final AgentTask agentTask;
    private final Map<String, AgentTask> inProgressTasks;

    public AgentTaskFilterMatcher(AgentTask agentTask, Map<String, AgentTask> inProgressTasks) {
        this.agentTask = agentTask;
        this.inProgressTasks = inProgressTasks;
    }

    @Override
    public Boolean visit(AgentTaskFilterTaskId agentTaskFilterTaskId) throws Exception {
        final String taskId = agentTaskFilterTaskId.getTaskId();
        return taskId.equals(agentTask.getId());
    }

    @Override
    public Boolean visit(AgentTaskFilterParentId agentTaskFilterParentId) throws Exception {
        final String parentId = agentTaskFilterParentId.getParentId();
        // A task without a parent never matches a parent-id filter.
        return null != agentTask.getParentTask() && parentId.equals(agentTask.getParentTask().getId());
    }

    @Override
    public Boolean visit(AgentTaskFilterCallType agentTaskFilterCallType) throws Exception {
        final int callType = agentTaskFilterCallType.getCallType();

        // Matches when the task's own call type equals the filter's. Whatever its call type, it
        // also matches when its parent's id is a key in the in-progress map.
        return (null != agentTask.getCallInfo() && callType == agentTask.getCallInfo().getCallType()) ||
               (null != agentTask.getParentTask() && inProgressTasks.containsKey(agentTask.getParentTask().getId()));
    }
}
