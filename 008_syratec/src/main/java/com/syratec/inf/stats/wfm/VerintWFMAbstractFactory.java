/*
 * Declares a factory that builds a WfmIntegration from settings, campaign stats options, the
 * customer time zone and a WFM state DTO.
 */
package com.syratec.inf.stats.wfm;

import com.syratec.inf.stats.CampaignStatsOptions;
import com.syratec.inf.wfm.WFMStateDTO;
import com.syratec.inf.wfm.interfaces.Settings;
import com.syratec.inf.wfm.interfaces.WfmIntegration;

import java.time.ZoneId;

public interface VerintWFMAbstractFactory {
	WfmIntegration create(
            Settings settings,
            CampaignStatsOptions campOptions,
            ZoneId customerTimeZone,
            WFMStateDTO wfmStateDTO);
}
