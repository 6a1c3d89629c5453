/*
 * Validates a campaign's strategies XML as a fixed chain of checks, where each step returns this
 * so that validate() can call them in sequence. The first failing step throws and ends validation.
 * unmarshall() parses the campaign's strategies string into the shared strategies list, which
 * every later step reads, so it must run first. The later steps check the campaign flags, the list
 * size, the last entry as the default strategy and the maximum count, and then check each entry in
 * full through Strategy.
 */
package com.syratec.cc.campaign.impl.conf.validator.extstrategy;

import com.syratec.cc.campaign.impl.conf.validator.Validator;
import com.syratec.cc.interfaces.CampaignConfigurationException;
import com.syratec.cc.interfaces.CampaignStrategies;
import com.syratec.cc.interfaces.CampaignStrategy;
import com.syratec.cc.interfaces.CampaignStrategyError;
import com.syratec.cc.interfaces.InvalidCampaignStrategiesException;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMStructureExt;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.util.StrUtils;

import java.util.List;

import javax.xml.bind.JAXBException;

/**
 * validation function for flow:
 *
 * @see Strategy#validate(List, int)
 */
class ExtendedStrategy implements Validator {

    /**
     * out. context.
     */
    private List<CampaignStrategy> strategies;
    /**
     * in. javabeans
     */
    private final CRMStructureExt<CRMFieldInfo> crmFields;
    private final PDCampaignValue campaign;

    /**
     * Passed to every Strategy validator created here, which hands it to the name and description
     * validator.
     */
    private final boolean isUtf8Allowed;

    ExtendedStrategy(final PDCampaignValue campaign,
                     final CRMStructureExt<CRMFieldInfo> crmFields,
                     boolean isUtf8Allowed
    ){
        this.crmFields = crmFields;
        this.campaign = campaign;
        this.isUtf8Allowed = isUtf8Allowed;
    }

    /**
     * Unmarshalls CampaignStrategy
     *
     * @return chain link
     * @throws InvalidCampaignStrategiesException
     */
    private ExtendedStrategy unmarshall()
            throws InvalidCampaignStrategiesException {
        String strategiesXml = campaign.getStrategies();
        // An empty strategies string and a JAXB parse failure both report INVALID_FORMAT, so
        // callers cannot tell the two apart.
        if (StrUtils.isEmpty(strategiesXml)) {
            throw ExceptionsFactory.create(CampaignStrategyError.ERR_CODE.INVALID_FORMAT);
        }
        try {
            CampaignStrategies campaignStrategies = new CampaignStrategies();
            campaignStrategies.unmarshall(strategiesXml);
            strategies= campaignStrategies.getCampaignStrategies();
            return this;
        } catch (JAXBException e) {
            throw ExceptionsFactory.create(CampaignStrategyError.ERR_CODE.INVALID_FORMAT);
        }

    }

    /**
     * Check chain - campaign dialing mode
     *
     * @return chain link
     * @throws InvalidCampaignStrategiesException
     */
    private ExtendedStrategy listRatioIsOff()
            throws InvalidCampaignStrategiesException {
        // Fails with INVALID_LIST_RATIO when flag 44 is set in the campaign flags.
        if (FlagsUtil.isSet(campaign.getFlags(), 44) ){
            throw ExceptionsFactory.create(CampaignStrategyError.ERR_CODE.INVALID_LIST_RATIO);
        }
        return this;
    }


    /**
     * Check chain - non empty list of strategies
     *
     * @return chain link
     * @throws InvalidCampaignStrategiesException
     */
    private ExtendedStrategy nonEmptyStrategiesList()
            throws InvalidCampaignStrategiesException {
        if (this.strategies.size()<1){
            throw ExceptionsFactory.create(CampaignStrategyError.ERR_CODE.NO_STRATEGIES);
        }
        return this;
    }

    /**
     * Check chain = default strategy
     *
     * @return chain link
     * @throws InvalidCampaignStrategiesException
     */
    private ExtendedStrategy defaultStrategy()
            throws InvalidCampaignStrategiesException {
        // The last entry is treated as the default strategy, so for three strategies id is 2. It
        // must be enabled and have no filter conditions. This step runs after
        // nonEmptyStrategiesList because an empty list would give id -1.
        int id = strategies.size() - 1;
        new com.syratec.cc.campaign.impl.conf.validator.extstrategy.Strategy(crmFields, isUtf8Allowed).validateDefault(strategies, id);
        return this;
    }

    private ExtendedStrategy allStrategies() throws CampaignConfigurationException {
        // One Strategy instance is reused, and its with() rebinds the current entry and index on
        // each pass. The first invalid strategy stops the loop.
        Strategy validator = new Strategy(crmFields, isUtf8Allowed);
        for (int id =0; id < strategies.size(); id++){
            validator.validate(strategies, id);
        }
        return this;
    }

    private ExtendedStrategy maxNumberOfStrategies() throws InvalidCampaignStrategiesException {
        // Up to 20 strategies pass and 21 fail. This runs after the default check, so an oversized
        // list with a bad default reports the default error.
        if (strategies.size() > 20) {
            throw ExceptionsFactory.create(CampaignStrategyError.ERR_CODE.NUMBER_OF_STRATEGIES_EXCEEDS_MAX);
        }
        return this;
    }

    /**
     * Strategy validation function
     *
     * @throws CampaignConfigurationException
     */
    @Override
    public void validate() throws CampaignConfigurationException {
        // A failure in any step skips all later steps, so each call reports at most one error.
        unmarshall().listRatioIsOff().nonEmptyStrategiesList().defaultStrategy().maxNumberOfStrategies().allStrategies();
    }

}
