/*
 * Wraps campaign manager state values in holders for a value holder map registered under
 * CAMPAIGN_STATE, and keys each holder by the campaign id that the state belongs to.
 */
package com.syratec.inf.dashboard.stats;

import com.syratec.cc.interfaces.CampaignManagerStateValue;
import com.syratec.inf.dashboard.metadata.EntityDataType;

public class CampaignStateValueHolderMap extends ValueHolderMap<CampaignManagerStateValue>{
	public CampaignStateValueHolderMap() {
		super(EntityDataType.CAMPAIGN_STATE);
	}
	static class CampaignStateValueHolder extends ValueHolder<CampaignManagerStateValue>{



		public CampaignStateValueHolder(CampaignManagerStateValue value) {
			super(value);
		}

		/**
		 * The holder key is the campaign id, not the id of a state record.
		 */
		@Override public long getId() {
			return value.getCampaignId();
		}
	}
	
	@Override
	public ValueHolder<CampaignManagerStateValue> createHolder(CampaignManagerStateValue value) {
		return new CampaignStateValueHolder(value);
	}

}
