/*
 * Wraps one CampaignStrategyError, built from an error code and optionally the index of the
 * failing strategy, in an InvalidCampaignStrategiesException for the validators to throw.
 */
package com.syratec.cc.campaign.impl.conf.validator.extstrategy;

import com.syratec.cc.interfaces.CampaignStrategyError;
import com.syratec.cc.interfaces.InvalidCampaignStrategiesException;

class ExceptionsFactory {
    
    static InvalidCampaignStrategiesException create(CampaignStrategyError.ERR_CODE code)
    {
        return new InvalidCampaignStrategiesException(new CampaignStrategyError(code));
    }

    /**
     * strategyId is the list index of the strategy being checked.
     */
    static InvalidCampaignStrategiesException create(CampaignStrategyError.ERR_CODE code, int strategyId)
    {
        return new InvalidCampaignStrategiesException(new CampaignStrategyError(code, strategyId));
    }
}
