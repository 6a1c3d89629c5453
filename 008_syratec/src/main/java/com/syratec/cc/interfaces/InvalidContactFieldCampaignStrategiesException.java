package com.syratec.cc.interfaces;

import java.util.Set;

/**
 * A filter of a dialing strategy uses contact fields that are not valid there.
 */
public class InvalidContactFieldCampaignStrategiesException extends CampaignConfigurationException {
	private static final long serialVersionUID = 1L;

	private final Set<Long> fieldIds;
	private final int strategyId;

	public InvalidContactFieldCampaignStrategiesException(Set<Long> fieldIds, int strategyId) {
		super("Strategy " + strategyId + " uses invalid contact fields " + fieldIds);
		// The set is kept as passed, not copied; later changes show in getFieldIds() but not in
		// the message.
		this.fieldIds = fieldIds;
		this.strategyId = strategyId;
	}

	public Set<Long> getFieldIds() {
		return fieldIds;
	}

	public int getStrategyId() {
		return strategyId;
	}
}
