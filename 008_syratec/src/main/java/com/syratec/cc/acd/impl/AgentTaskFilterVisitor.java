package com.syratec.cc.acd.impl;

/**
 * One operation over every kind of agent task filter.
 */
public interface AgentTaskFilterVisitor<R> {

    /**
     * Each visit may throw; accept passes the exception to its caller.
     */
    R visit(AgentTaskFilterTaskId filter) throws Exception;

    R visit(AgentTaskFilterParentId filter) throws Exception;

    R visit(AgentTaskFilterCallType filter) throws Exception;
}
