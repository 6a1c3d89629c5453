/*
 * Holds one call type and, in accept, hands itself to the visitor's call-type overload, so each
 * visitor decides how that number is matched against tasks.
 */
package com.syratec.cc.acd.impl;

/**
 * Only the tasks of calls of the given call type.
 */
public class AgentTaskFilterCallType extends AgentTaskFilter {

    private final int callType;

    public AgentTaskFilterCallType(int callType) {
        this.callType = callType;
    }

    public int getCallType() {
        return callType;
    }

    @Override
    public <R> R accept(AgentTaskFilterVisitor<R> visitor) throws Exception {
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return "AgentTaskFilterCallType{" + callType + "}";
    }
}
