/*
 * Wraps campaign statistics values in holders for a value holder map registered under
 * CAMPAIGN_STATS, and keys each holder by the value's campaign id.
 */
package com.syratec.inf.dashboard.stats;

import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.inf.dashboard.metadata.EntityDataType;

public class CampaignStatsValueHolderMap extends ValueHolderMap<CampaignStatsValue>{
	public CampaignStatsValueHolderMap() {
		super(EntityDataType.CAMPAIGN_STATS);
	}
	static class CampaignStatsValueHolder extends ValueHolder<CampaignStatsValue>{

		public CampaignStatsValueHolder(CampaignStatsValue value) {
			super(value);
		}

		/**
		 * The key comes from getCampaignId rather than from getId.
		 */
		@Override public long getId() {
			return value.getCampaignId();
		}
	}
	
	@Override
	public ValueHolder<CampaignStatsValue> createHolder(CampaignStatsValue value) {
		return new CampaignStatsValueHolder(value);
	}

}
