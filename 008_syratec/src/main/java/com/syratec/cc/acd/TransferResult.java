/*
 * Holds the outcome of one ACD transfer attempt, which is fixed except for an agent participant
 * that can be attached afterwards. The constructor is private, so instances come only from the
 * static factories. Each factory fixes the result code and fills at most one of agentId or
 * skillId, leaving the other null.
 */
package com.syratec.cc.acd;

import com.syratec.inf.cdr.interfaces.AgentParticipant;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class TransferResult {
    private final String taskId;
    /**
     * The Lombok getter is suppressed, so the code is read through getResultCode rather than a
     * generated getCode.
     */
    @Getter(AccessLevel.NONE)
    private final ResultCode code;
    private final Long agentId;
    private final Long skillId;
    /**
     * Lombok's generated equals, hashCode and toString include this mutable field, so setting it
     * changes equality and hash, including for a result already held in a hash-based collection.
     */
    @Setter
    private AgentParticipant agentParticipant;

    private TransferResult(final String taskId, final ResultCode code, final Long agentId, final Long skillId) {
        this.taskId = taskId;
        this.code = code;
        this.agentId = agentId;
        this.skillId = skillId;
    }

    public ResultCode getResultCode() {
        return code;
    }

    /**
     * Both ids stay null, which suits codes that name no agent or skill, such as TIMEOUT_EXPIRED
     * or CALLER_DISCONNECTED.
     */
    public static TransferResult createTransferResult(final String taskId, final ResultCode code) {
        return new TransferResult(taskId, code, null, null);
    }

    public static TransferResult createAgentAcceptedResult(final String taskId, final Long agentId) {
        return new TransferResult(taskId, ResultCode.AGENT_ACCEPTED, agentId, null);
    }

    public static TransferResult createTransferToAgentVMResult(final String taskId, final Long agentId) {
        return new TransferResult(taskId, ResultCode.TRANSFER_TO_AGENT_VM, agentId, null);
    }

    public static TransferResult createTransferToSkillVMResult(final String taskId, final Long skillId) {
        return new TransferResult(taskId, ResultCode.TRANSFER_TO_SKILL_VM, null, skillId);
    }

    public static TransferResult createAgentFastAcceptedResult(final String taskId, final Long agentId) {
        return new TransferResult(taskId, ResultCode.AGENT_FAST_ACCEPT, agentId, null);
    }

    public enum ResultCode {
        AGENT_ACCEPTED,
        TIMEOUT_EXPIRED,
        NOT_ACCEPTED,
        TRANSFER_INTERRUPTED,
        CALLER_DISCONNECTED,
        TRANSFER_TO_AGENT_VM,
        TRANSFER_TO_SKILL_VM,
        NOT_QUEUED,
        AGENT_FAST_ACCEPT,
        CALLBACK_REQUESTED,
        FORCE_DISCONNECTED
    }
}
