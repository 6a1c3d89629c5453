package com.syratec.cc.campaign.lf;

import java.io.Serializable;

import lombok.Value;

/**
 * An instance of this class represents the list filtering statistics.
 */
@Value
public final class LFStatistic implements Serializable {

    /**
     * Immutable value; Lombok generates getters, equals and hashCode over both counts.
     */
    private final int eligibleToDialRecordsCount;
    private final int newAndInProgressRecordsCount;

}
