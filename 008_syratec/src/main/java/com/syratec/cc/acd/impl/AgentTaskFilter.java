package com.syratec.cc.acd.impl;

/**
 * Limits the tasks an agent may be offered while it is set: one task, the children of a task, or
 * the tasks of a call type.
 */
public abstract class AgentTaskFilter {

    /**
     * A new subclass needs a matching visit method in AgentTaskFilterVisitor.
     */
    public abstract <R> R accept(AgentTaskFilterVisitor<R> visitor) throws Exception;
}
