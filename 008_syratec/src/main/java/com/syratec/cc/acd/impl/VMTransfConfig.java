package com.syratec.cc.acd.impl;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import lombok.Data;

@Data
public final class VMTransfConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private final boolean timeoutEnabled;
    private final Long agentId; /* Note: Either agent Id or skill Id must be not null */
    private final Long skillId; /* Note: Either agent Id or skill Id must be not null */

    public VMTransfConfig(boolean timeoutEnabled, Long agentId, Long skillId) {
        // Exactly one of agentId and skillId must be set; both null or both set throws
        // IllegalArgumentException.
        Preconditions.checkArgument(
            (agentId == null && skillId != null) || (agentId != null && skillId == null),
            "Either of agentId(%s) or skillId(%s) must be not null", agentId, skillId
        );
        this.timeoutEnabled = timeoutEnabled;
        this.agentId = agentId;
        this.skillId = skillId;
    }
}
