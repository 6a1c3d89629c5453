package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.cc.acd.SkillTransferAlgorithmTimeWindow;
import com.syratec.ws.admin.rest.common.api.model.DomainConvertable;

/**
 * The time window over which the MIN_CALLS_HANDLED and MIN_HANDLE_TIME algorithms count.
 */
public enum RDistributionTimeFrame implements DomainConvertable<SkillTransferAlgorithmTimeWindow> {
    /**
     * For example, HOUR_1 converts to E1hour; this enum has no method from a domain window back to
     * its constant, so the reverse direction is a search over values() wherever it is done.
     */
    MINUTES_15(SkillTransferAlgorithmTimeWindow.E15minutes),
    MINUTES_30(SkillTransferAlgorithmTimeWindow.E30minutes),
    HOUR_1(SkillTransferAlgorithmTimeWindow.E1hour),
    HOURS_2(SkillTransferAlgorithmTimeWindow.E2hours),
    HOURS_4(SkillTransferAlgorithmTimeWindow.E4hours),
    HOURS_8(SkillTransferAlgorithmTimeWindow.E8hours),
    DAY_1(SkillTransferAlgorithmTimeWindow.E1day);

    private final SkillTransferAlgorithmTimeWindow domainValue;

    RDistributionTimeFrame(SkillTransferAlgorithmTimeWindow domainValue) {
        this.domainValue = domainValue;
    }

    @Override
    public SkillTransferAlgorithmTimeWindow toDomain() {
        return domainValue;
    }
}
