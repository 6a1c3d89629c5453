/*
 * Checks one strategy's list of periods. The list must be non-empty, the first period must start
 * at 0, start times must strictly increase, and each period's start and timeout must pass
 * StrategyPeriod. validate() runs these checks in that order, each returning this, and the first
 * failure throws with the strategy's index.
 */
package com.syratec.cc.campaign.impl.conf.validator.extstrategy;

import com.syratec.cc.interfaces.CampaignStrategyError;
import com.syratec.cc.interfaces.CampaignStrategyPeriod;
import com.syratec.cc.interfaces.InvalidCampaignStrategiesException;

import java.util.List;

class Schedule {
    private final StrategyPeriod periodValidator = new StrategyPeriod();
    private final List<CampaignStrategyPeriod> schedule;
    private final int strategyId;
    private long prevStartTime;

    Schedule(final List<CampaignStrategyPeriod> schedule, int strategyId){
        this.strategyId = strategyId;
        this.schedule = schedule;
        // Starting below any valid start time lets the first period pass the monotone check. Start
        // times 0, 600000, 600000 fail at the third period.
        prevStartTime = -1;
    }

    private Schedule nonEmpty()throws InvalidCampaignStrategiesException {
        if (schedule.size()==0) {
            throw ExceptionsFactory.create(CampaignStrategyError.ERR_CODE.NO_PERIODS, strategyId);
        }
        return this;
    }

    private Schedule startFromZero()throws InvalidCampaignStrategiesException {
        if (schedule.get(0).getStartTime() != 0) {
            throw ExceptionsFactory.create(CampaignStrategyError.ERR_CODE.INVALID_PERIOD, strategyId);
        }
        return this;
    }

    private Schedule monotoneSequence(CampaignStrategyPeriod period) throws InvalidCampaignStrategiesException {
        // prevStartTime is never reset, so calling validate() twice on the same instance fails at
        // the first period of the second run.
        if (prevStartTime >=period.getStartTime()) {
            throw ExceptionsFactory.create(CampaignStrategyError.ERR_CODE.NON_MONOTONE_SCHEDULE, strategyId);
        }
        prevStartTime= period.getStartTime();
        return this;
    }

    private Schedule period(CampaignStrategyPeriod period) throws InvalidCampaignStrategiesException {
        periodValidator.validate(period, strategyId);
        return this;
    }

    private Schedule schedules() throws InvalidCampaignStrategiesException {
        for (CampaignStrategyPeriod p : schedule){
            monotoneSequence(p).period(p);
        }
        return this;
    }

    /**
     * Schedule validation func
     *
     * @throws InvalidCampaignStrategiesException
     */
    void validate() throws InvalidCampaignStrategiesException {
        nonEmpty().startFromZero().schedules();
    }

}
