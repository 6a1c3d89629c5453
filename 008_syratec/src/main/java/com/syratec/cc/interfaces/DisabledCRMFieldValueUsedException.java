package com.syratec.cc.interfaces;

import java.util.Map;
import java.util.Set;

/**
 * A strategy filter uses contact field values that are disabled; keys are field names, values the
 * disabled values used. strategyId is the position of the strategy in the list.
 */
public class DisabledCRMFieldValueUsedException extends CampaignConfigurationException {

    public DisabledCRMFieldValueUsedException(Map<String, Set<String>> disabledValues, int strategyId) {
        // The map prints through its toString, e.g. {status=[Closed]}. The strategy number is its
        // list position.
        super("Strategy " + strategyId + " uses disabled contact field values: " + disabledValues);
    }
}
