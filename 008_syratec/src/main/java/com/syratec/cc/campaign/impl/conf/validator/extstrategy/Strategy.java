package com.syratec.cc.campaign.impl.conf.validator.extstrategy;

import com.syratec.cc.conf.util.DialProfileValidationUtils;
import com.syratec.cc.interfaces.CampaignConfigurationException;
import com.syratec.cc.interfaces.CampaignStrategy;
import com.syratec.cc.interfaces.CampaignStrategyError;
import com.syratec.cc.interfaces.CampaignStrategyFilter;
import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.DisabledCRMFieldValueUsedException;
import com.syratec.cc.interfaces.InvalidCampaignStrategiesException;
import com.syratec.cc.interfaces.InvalidContactFieldCampaignStrategiesException;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMStructureExt;
import com.syratec.validators.ObjectNameValidator;
import com.syratec.validators.exceptions.EmptyValueException;
import com.syratec.validators.exceptions.InvalidCharactersException;
import com.syratec.validators.exceptions.InvalidValueLengthException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * validation function for flow:
 * <ul>
 * <li>- arbitrary name string</li>
 * <li>- arbitrary description string</li>
 * <li>- arbitrary start after time </li>
 * <li>- schedule particular strategy</li>
 * <li>- filter of particular strategy</li>
 * </ul>
 */
class Strategy {

    /**
     * in. javabeans
     */
    private final CRMStructureExt<CRMFieldInfo> crmFields;
    /**
     * Per-call context set by with; an instance is reused across strategies, so it is not safe to
     * share between threads.
     */
    private CampaignStrategy strategy;
    private int strategyId;

    private final boolean isUtf8Allowed;


    Strategy(final CRMStructureExt<CRMFieldInfo> crmFields, boolean isUtf8Allowed){
        this.crmFields = crmFields;
        this.isUtf8Allowed = isUtf8Allowed;
    }


    /**
     * Strategy start after timeout
     *
     * @return chain link
     * @throws InvalidCampaignStrategiesException
     */
    private Strategy startAfter()
            throws InvalidCampaignStrategiesException {
        // Start-after must lie in 0..86340000 ms inclusive, i.e. 23 hours 59 minutes.
        if (strategy.getStartAfterTime()<0 || strategy.getStartAfterTime() > 86340000 ) {
            throw ExceptionsFactory.create(CampaignStrategyError.ERR_CODE.INVALID_START_AFTER_TIME, strategyId);
        }
        return this;
    }

    /**
     * Strategy Schedule validation func
     *
     * @return chain link
     * @throws InvalidCampaignStrategiesException
     */
    private Strategy schedule()
            throws InvalidCampaignStrategiesException {
        new Schedule(strategy.getSchedule(), strategyId).validate();
        return this;
    }

    /**
     * Strategy Filter validation func
     *
     * @return chain link
     * @throws CampaignConfigurationException
     */
    private Strategy filter() throws CampaignConfigurationException
    {
        List<CrmCriteriaCondition> conditions = strategy.getFilter().getConditions();

        // Any returned field ids mean conditions refer to contact fields that fail the check; all
        // ids are reported together.
        Set<Long> invalidContactFields = DialProfileValidationUtils.get().checkIsCRMConditionsCorrect(conditions,crmFields);
        if (invalidContactFields.size() > 0) {
            throw new InvalidContactFieldCampaignStrategiesException(invalidContactFields, strategyId);
        }

        // Keys map to the disabled values used in conditions; a non-empty map rejects the
        // strategy.
        Map<String, Set<String>> disabledValuesMap = DialProfileValidationUtils.get().checkIfDisabledValuesAddedToCriteria(conditions,crmFields);
        if (disabledValuesMap.size() > 0) {
            throw new DisabledCRMFieldValueUsedException(disabledValuesMap, strategyId);
        }
        return this;

    }

    /**
     * Strategy name validation func
     *
     * @return chain link
     * @throws InvalidCampaignStrategiesException
     */
    private Strategy name()
            throws InvalidCampaignStrategiesException {
        try {
            new ObjectNameValidator(isUtf8Allowed).validate(strategy.getName());
            return this;
        } catch (InvalidValueLengthException e) {
            throw ExceptionsFactory.create(CampaignStrategyError.ERR_CODE.NAME_TOO_LONG, strategyId);
        } catch (InvalidCharactersException e) {
            throw ExceptionsFactory.create(CampaignStrategyError.ERR_CODE.INVALID_NAME, strategyId);
        } catch (EmptyValueException e) {
            throw ExceptionsFactory.create(CampaignStrategyError.ERR_CODE.EMPTY_NAME, strategyId);
        }

    }

    /**
     * Strategy description validation func
     *
     * @return chain link
     * @throws InvalidCampaignStrategiesException
     */
    private Strategy description()
            throws InvalidCampaignStrategiesException {
        try {
            // Only length is enforced for the description; the other validator failures are
            // deliberately ignored.
            new ObjectNameValidator(isUtf8Allowed).validate(strategy.getDescription());
        } catch (InvalidValueLengthException e) {
            throw ExceptionsFactory.create(CampaignStrategyError.ERR_CODE.DESCRIPTION_TOO_LONG, strategyId);
        } catch (InvalidCharactersException e) {
            // invalid characters are allowed in the description
        } catch (EmptyValueException e) {
            // an empty description is allowed
        }
        return this;
    }

    /**
     * Strategy enabling validation func
     *
     * @return chain link
     * @throws InvalidCampaignStrategiesException
     */
    private Strategy enabled()
            throws InvalidCampaignStrategiesException {
        if (!strategy.isEnabled()) {
            // Reported without a strategy id because this check is only applied to the default
            // strategy.
            throw ExceptionsFactory.create(CampaignStrategyError.ERR_CODE.NO_DEFAULT_STRATEGY);
        }
        return this;
    }

    /**
     * Strategy must have no filter conditions
     *
     * @return chain link
     * @throws InvalidCampaignStrategiesException
     */
    private Strategy noFilter()
            throws InvalidCampaignStrategiesException {
        CampaignStrategyFilter filter = this.strategy.getFilter();
        // The default strategy must match every record, so it may carry no filter conditions.
        if (filter.getConditions().size() > 0) {
            throw ExceptionsFactory.create(CampaignStrategyError.ERR_CODE.INVALID_FILTER, strategyId);
        }
        return this;
    }

    /**
     * in.delegate source context
     */
    private Strategy with(List<CampaignStrategy> strategies, int strategyId)
    {
        this.strategyId = strategyId;
        this.strategy = strategies.get(strategyId);
        return this;
    }

    /**
     * Default strategy validation function
     *
     * @throws InvalidCampaignStrategiesException
     */
    public void validateDefault(List<CampaignStrategy> strategies, int strategyId)
            throws InvalidCampaignStrategiesException {
        // Only checks enabled state and absence of filter; the full per-strategy checks run
        // separately via validate.
        with(strategies, strategyId).enabled().noFilter();
    }

    /**
     * Strategy validation function
     *
     * @throws CampaignConfigurationException
     */
    public void validate(List<CampaignStrategy> strategies, int strategyId)
            throws CampaignConfigurationException {
        // Stops at the first failing check, so only one error per strategy is reported.
        with(strategies, strategyId).name().description().startAfter().schedule().filter();
    }

}
