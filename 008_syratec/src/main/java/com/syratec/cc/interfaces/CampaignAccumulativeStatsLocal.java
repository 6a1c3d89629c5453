/*
 * Entity holding accumulated counters for one campaign: dialing attempts, skipped, answered,
 * dispositioned and skipped-in-preview calls. The counters are read one by one or together through
 * a value object, which can also be set.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

public interface CampaignAccumulativeStatsLocal extends EntityLocal<Long> {

	Long getId();
	
    int getDialingAttempts();

    int getSkipped();

    int getAnswered();

    int getDispositioned();

    int getCallsSkippedInPreview();

    Long getCampaignId();
    
    PDCampaignLocal getCampaign();

	CampaignAccumulativeStatsValue getCampaignAccumulativeStatsValue();

	void setCampaignAccumulativeStatsValue(CampaignAccumulativeStatsValue value);

}
