package com.syratec.cc.cav;

import com.syratec.inf.SecureValue;

import java.util.Map;

/**
 * Read access to the system CAVs of a call (see {@link SystemCAVGroup}).
 */
public interface SystemCAVAccessorInterface {

    /**
     * @return CAV id to value, read-only
     */
    Map<Long, SecureValue> getUnmodifableCAVs();

    /**
     * Each getter matches a predefined Call or Agent CAV, for example getANI and Call.ANI; boxed
     * results can be null.
     */
    String getCallSessionId();

    Long getCallId();

    String getCallTypeName();

    String getCampaignName();

    Long getCampaignId();

    String getANI();

    String getDNIS();

    Long getDispositionId();

    String getDispositionName();

    Long getCallStartTimestamp();

    Long getCallEndTimestamp();

    Long getCallLength();

    Long getCallHandleTime();

    Long getCallWrapupTime();

    Long getCallQueueTime();

    Long getCallHoldTime();

    Long getSkillId();

    String getSkillName();

    Long getAgentId();

    String getAgentUserName();
}
