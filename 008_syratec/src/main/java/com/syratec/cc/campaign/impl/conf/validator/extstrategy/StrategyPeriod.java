package com.syratec.cc.campaign.impl.conf.validator.extstrategy;

import com.syratec.cc.interfaces.CampaignStrategyError;
import com.syratec.cc.interfaces.CampaignStrategyPeriod;
import com.syratec.cc.interfaces.InvalidCampaignStrategiesException;

/**
 * validation function for flow:
 * - period min start is 0
 * - period max start  is 31449600000 (364 days)
 * - period min timeout  is 0
 * - period max timeout is 604800000 (7 days)
 */
class StrategyPeriod {

    /**
     * in. javabeans
     */
    private CampaignStrategyPeriod period;
    /**
     * Context fields are overwritten on each validate call; one instance is reused for all periods
     * of a schedule.
     */
    private int strategyId;


    /**
     * Context.
     * Current period
     */
    private StrategyPeriod with (CampaignStrategyPeriod period, int strategyId){
        this.strategyId = strategyId;
        this.period = period;
        return this;
    }


    /**
     * Period start time validation
     *
     * @return chain link
     * @throws InvalidCampaignStrategiesException
     */
    private StrategyPeriod startFrom()
            throws InvalidCampaignStrategiesException {
        // Start time is in ms, 0..31449600000 inclusive, which is 364 days.
        if (period.getStartTime() < 0 || period.getStartTime() > 31449600000L) {
            throw ExceptionsFactory.create(CampaignStrategyError.ERR_CODE.INVALID_PERIOD_START_FROM, strategyId);
        }
        return this;
    }

    /**
     * Period timeout time validation
     *
     * @return chain link
     * @throws InvalidCampaignStrategiesException
     */
    private StrategyPeriod redialTime()
            throws InvalidCampaignStrategiesException {
        // Timeout in ms, 0..604800000 inclusive, which is 7 days.
        if (period.getTimeout() < 0|| period.getTimeout() > 604800000) {
            throw ExceptionsFactory.create(CampaignStrategyError.ERR_CODE.INVALID_PERIOD_TIMEOUT, strategyId);
        }
        return this;
    }


    void validate(CampaignStrategyPeriod period, int strategyId)
            throws InvalidCampaignStrategiesException {
        with(period, strategyId).startFrom().redialTime();
    }
}
