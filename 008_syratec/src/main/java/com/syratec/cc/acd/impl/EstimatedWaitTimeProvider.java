package com.syratec.cc.acd.impl;

import org.jetbrains.annotations.NotNull;

/**
 * Source of the expected queue wait for a campaign.
 */
public interface EstimatedWaitTimeProvider {

    /**
     * Get estimated wait time.
     *
     * @param campaignId the campaign id
     * @return the estimated wait time
     */
    int getEstimatedWaitTime(@NotNull String campaignId);


}
