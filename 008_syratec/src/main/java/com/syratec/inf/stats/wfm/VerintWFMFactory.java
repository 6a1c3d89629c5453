/*
 * Package-private implementation of the factory. It constructs a VerintWfm from the four arguments
 * unchanged and returns it through the WfmIntegration interface, adding no other logic.
 */
package com.syratec.inf.stats.wfm;

import com.syratec.inf.stats.CampaignStatsOptions;
import com.syratec.inf.wfm.VerintWfm;
import com.syratec.inf.wfm.WFMStateDTO;
import com.syratec.inf.wfm.interfaces.Settings;
import com.syratec.inf.wfm.interfaces.WfmIntegration;

import java.time.ZoneId;

class VerintWFMFactory implements VerintWFMAbstractFactory {

	@Override
	public WfmIntegration create(Settings settings, CampaignStatsOptions campOptions, ZoneId customerTimeZone, WFMStateDTO wfmStateDTO) {
		return new VerintWfm(settings, campOptions, customerTimeZone, wfmStateDTO);
	}

}
