package com.syratec.telecom;

import java.io.Serializable;

/**
 * What a dial tells the session border controller of the call: the tenant (partition) and the
 * CDR participant.
 */
public class SBCInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both ids are boxed and may be null, which toString prints as "null".
     */
    private final Long tenantId;
    private final Long participantId;

    public SBCInfo(Long tenantId, Long participantId) {
        this.tenantId = tenantId;
        this.participantId = participantId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public Long getParticipantId() {
        return participantId;
    }

    @Override
    public String toString() {
        return "SBCInfo[tenant=" + tenantId + ", participant=" + participantId + "]";
    }
}
