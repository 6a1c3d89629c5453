/*
 * Returns the auto rule home for one partition, asking EntityHomeObject for an AutoRuleLocalHome
 * backed by AutoRuleLocalHomeImpl.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.AutoRuleLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

public class AutoRuleUtil {

    public static AutoRuleLocalHome getLocalHome(Long partitionId) {
        return EntityHomeObject.createHomeObject(AutoRuleLocalHomeImpl.class, AutoRuleLocalHome.class, partitionId);
    }
}
