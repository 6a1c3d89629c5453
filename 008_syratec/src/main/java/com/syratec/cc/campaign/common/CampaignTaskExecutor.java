/*
 * Declares one execute operation that returns a boolean result.
 */
package com.syratec.cc.campaign.common;

abstract interface CampaignTaskExecutor
{
    boolean execute();
}
