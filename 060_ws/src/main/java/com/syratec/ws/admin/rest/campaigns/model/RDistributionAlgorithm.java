package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.cc.acd.SkillTransferAlgorithmType;
import com.syratec.ws.admin.rest.common.api.model.DomainConvertable;

/**
 * How the calls of a campaign are given to the ready agents of its skills.
 */
public enum RDistributionAlgorithm implements DomainConvertable<SkillTransferAlgorithmType> {
    /**
     * Jackson writes and reads enums by their constant names by default, so renaming a constant
     * changes the REST value while its domain mapping stays the same.
     */
    LONGEST_READY_TIME(SkillTransferAlgorithmType.LongestReadyTime),
    ROUND_ROBIN(SkillTransferAlgorithmType.RoundRobin),
    MIN_CALLS_HANDLED(SkillTransferAlgorithmType.MinCallsHandled),
    MIN_HANDLE_TIME(SkillTransferAlgorithmType.MinHandleTime),
    LONGEST_READY_TIME_EXCLUDE_MANUAL_CALLS(SkillTransferAlgorithmType.LongestReadyTimeExcludeMC);

    private final SkillTransferAlgorithmType domainValue;

    RDistributionAlgorithm(SkillTransferAlgorithmType domainValue) {
        this.domainValue = domainValue;
    }

    @Override
    public SkillTransferAlgorithmType toDomain() {
        return domainValue;
    }
}
