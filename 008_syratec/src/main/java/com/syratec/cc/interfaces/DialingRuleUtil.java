package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.DialingRuleLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

/**
 * Utility class for retrieving data access objects for this module.
 */
public class DialingRuleUtil
{
    /**
     * Return a local DAO home given a partition ID.
     */
    public static DialingRuleLocalHome getLocalHome(Long partitionId)
    {
        // Builds the home for one partition. Each call passes the given partitionId through to
        // createHomeObject.
        return EntityHomeObject.createHomeObject(DialingRuleLocalHomeImpl.class,
                                                 DialingRuleLocalHome.class,
                                                 partitionId);
    }
}
