package com.syratec.cc.campaign.lf;

import java.io.Serializable;

import lombok.Value;

/**
 * An instance of this class is a container for {@link LFStatistic} with accompanied metadata.
 */
@Value
public class LFStatisticResponse implements Serializable {

    /**
     * Ties a computed statistic to the request that asked for it, with its calculation time in
     * milliseconds.
     */
    private final String requestId;
    private final LFStatistic statistic;
    private final long calculatedAtMs;

}
