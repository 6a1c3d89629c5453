package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * Why the extended strategies of a campaign are not valid, and for errors of one strategy its
 * index in the list.
 */
public class CampaignStrategyError implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum ERR_CODE {
        /** The strategies are not readable XML. */
        INVALID_FORMAT,
        /** The campaign dials lists by ratio, which extended strategies do not allow. */
        INVALID_LIST_RATIO,
        NO_STRATEGIES,
        /** The last strategy, the default one, must be enabled. */
        NO_DEFAULT_STRATEGY,
        NUMBER_OF_STRATEGIES_EXCEEDS_MAX,
        EMPTY_NAME,
        INVALID_NAME,
        NAME_TOO_LONG,
        DESCRIPTION_TOO_LONG,
        INVALID_START_AFTER_TIME,
        /** The default strategy must have no filter conditions. */
        INVALID_FILTER,
        NO_PERIODS,
        /** The first period must start at 0. */
        INVALID_PERIOD,
        /** The periods must start at increasing times. */
        NON_MONOTONE_SCHEDULE,
        INVALID_PERIOD_START_FROM,
        INVALID_PERIOD_TIMEOUT
    }

    /**
     * Both fields are final, so an error cannot change once it is made.
     */
    private final ERR_CODE code;
    /**
     * An Integer so that null can mark an error of the strategies as a whole.
     */
    private final Integer strategyId;

    /**
     * An error of the strategies as a whole.
     */
    public CampaignStrategyError(ERR_CODE code) {
        this.code = code;
        this.strategyId = null;
    }

    /**
     * An error of the strategy at the given index of the list.
     */
    public CampaignStrategyError(ERR_CODE code, int strategyId) {
        this.code = code;
        this.strategyId = strategyId;
    }

    public ERR_CODE getCode() {
        return code;
    }

    /**
     * Index of the strategy in error; null for errors of the strategies as a whole.
     */
    public Integer getStrategyId() {
        return strategyId;
    }

    @Override
    public String toString() {
        // For example "EMPTY_NAME (strategy 2)" for index 2; only the code name when there is no
        // index.
        return strategyId == null ? String.valueOf(code) : code + " (strategy " + strategyId + ")";
    }
}
