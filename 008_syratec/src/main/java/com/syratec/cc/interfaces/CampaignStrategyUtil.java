/*
 * Static helpers that parse strategy XML into CampaignStrategies and search the parsed filters for
 * a given CRM field.
 */
package com.syratec.cc.interfaces;

import com.syratec.util.StrUtils;

import java.util.Iterator;

import javax.xml.bind.JAXBException;

import org.jboss.logging.Logger;

public class CampaignStrategyUtil {

    /**
     * Returns true as soon as a condition's left side is that CRM field, either directly or among
     * the CRM fields a database-function alias uses; right-hand values are not examined. Any
     * exception during parsing or the walk is logged with the field id and the XML and reported as
     * false.
     */
    public static boolean isCRMFieldUsedInCampaignStrategy(String strategyXml, long crmFieldId, Logger log) {
        try {
            CampaignStrategies strategies = unmarshallCampaignStrategies(strategyXml);
            
            for (CampaignStrategy strategy : strategies.getCampaignStrategies()) {
                CampaignStrategyFilter filter = strategy.getFilter();
                for (CrmCriteriaCondition condition : filter.getConditions()) {
                    if (condition.leftValue instanceof QueryCrmFieldAlias) {
                        QueryCrmFieldAlias crmFieldAlias = (QueryCrmFieldAlias) condition.leftValue;
                        if (crmFieldAlias.getFieldId() == crmFieldId) {
                            return true;
                        }
                    }
                    if (condition.leftValue instanceof QueryDbFunctionAlias) {
                        QueryDbFunctionAlias dbFuncAlias = (QueryDbFunctionAlias) condition.leftValue;
                        // Raw iterator: each element is cast to QueryCrmFieldAlias, so any other
                        // element type raises ClassCastException, which ends up in the catch
                        // below.
                        Iterator iterator = dbFuncAlias.getUsedCrmFields().iterator();
                        while (iterator.hasNext()) {
                            QueryCrmFieldAlias alias = (QueryCrmFieldAlias) iterator.next();
                            if (alias.getFieldId() == crmFieldId) {
                                return true;
                            }
                        }
                    }
                }
            }

            return false;
        } catch (Exception e) {
            log.error("Failed to check usage of crm field " + crmFieldId + " into extended strategies " + strategyXml);
            return false;
        }
    }

    /**
     * Input that StrUtils.isEmpty reports as empty is not parsed, and null is returned, so callers
     * must check for null. A JAXB failure becomes a CampaignException carrying the XML text.
     */
    public static CampaignStrategies unmarshallCampaignStrategies(String campaignStrategiesXml) throws CampaignException {
        CampaignStrategies strategies = null;
        if (!StrUtils.isEmpty(campaignStrategiesXml)) {
            try {
                strategies = new CampaignStrategies();
                strategies.unmarshall(campaignStrategiesXml);
            } catch (JAXBException e) {
                throw new CampaignException("Failed to unmarshall extended strategies: " + campaignStrategiesXml, e);
            }
        }
        return strategies;
    }
}
