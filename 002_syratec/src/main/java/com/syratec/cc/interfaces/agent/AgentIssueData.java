/*
 * Serializable pair of a long time value and a call session id, both fixed at construction; Lombok
 * @ToString prints both, and no equals or hashCode is defined.
 */
package com.syratec.cc.interfaces.agent;

import lombok.ToString;

import java.io.Serializable;

@ToString
public class AgentIssueData implements Serializable{
    private final long time;
    private final String callSessionId;

    public AgentIssueData(long time, String callSessionId) {
        this.time = time;
        this.callSessionId = callSessionId;
    }

    public long getTime() {
        return time;
    }

    public String getCallSessionId() {
        return callSessionId;
    }
}
