/*
 * Checks campaign statistics against dial-profile criteria and returns a ReachedCriterion holding
 * a stop reason, a description and an exception to throw; the composite treats null as no
 * criterion reached. Checkers are refreshed through update when the dial profile changes.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.cc.interfaces.DialProfileFullValue;

interface ProfileCriteriaChecker extends OnCampaignProfileUpdated {
    public static interface ReachedCriterion {
        public CampaignMgr.CampaignStopReason getCampaignStopReason();
        public String getDescription();
        public void throwException() throws CampaignException;
    }

    public ReachedCriterion check(CampaignStatsValue stats);

    @Override
    public void update(DialProfileFullValue dialProfile) throws CampaignException;
}
