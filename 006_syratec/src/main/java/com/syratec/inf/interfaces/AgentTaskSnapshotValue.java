/*
 * Holds an immutable, serializable snapshot of one queued agent task: identity and customer data
 * taken from a CallInfo, plus timing, priority and flag values supplied by the caller. Lombok
 * @Data derives getters, equals, hashCode and toString from the final fields, and generates no
 * setters for them. The shorter constructor only supplies the session id and delegates to the full
 * one.
 */
package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.CallInfo;

import lombok.Data;

import java.io.Serializable;

@Data
public class AgentTaskSnapshotValue implements Serializable {
    private final String sessionId;
    private final CustomerInfoShortValue customer;
    private final int type;
    private final Long campaignId;
    private final long createTime;
    private final int priority;
    private final long queueTime;
    private final long totalQueueTime;
    private final long serial;
    private final long audioDuration;
    private final boolean personal;
    private final boolean callback;
    private final boolean vivr;

    public AgentTaskSnapshotValue(
        CallInfo callInfo, long createTime, int priority, long queueTime, long totalQueueTime, long serial,
        long audioDuration, boolean personal, boolean callback, boolean vivr
    ) {
        // Uses the call's own session id; the other constructor lets a caller pass a different
        // one.
        this(
            callInfo.getCallSessionId(), callInfo, createTime, priority, queueTime, totalQueueTime, serial,
            audioDuration, personal, callback, vivr
        );
    }

    public AgentTaskSnapshotValue(
        String sessionId, CallInfo callInfo, long createTime, int priority, long queueTime, long totalQueueTime,
        long serial, long audioDuration, boolean personal, boolean callback, boolean vivr
    ) {
        this.sessionId = sessionId;
        // Type and campaign id are copied at construction, so later changes to callInfo are not
        // seen here; a null callInfo throws at this line.
        this.type = callInfo.getCallType();
        this.campaignId = callInfo.getCampaignId();
        this.createTime = createTime;
        this.priority = priority;
        this.queueTime = queueTime;
        this.totalQueueTime = totalQueueTime;
        this.serial = serial;
        this.audioDuration = audioDuration;
        this.personal = personal;
        this.callback = callback;
        this.vivr = vivr;
        this.customer = new CustomerInfoShortValue(callInfo);
    }
}
