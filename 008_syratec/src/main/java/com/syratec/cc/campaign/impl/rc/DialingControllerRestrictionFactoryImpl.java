/*
 * Maps the execute request and the all request to DialingControllerRestriction values, returning
 * the same enum constant and the same ALL set on every call.
 */
package com.syratec.cc.campaign.impl.rc;

import com.syratec.cc.campaign.impl.rc.interfaces.DialingControllerRestrictionFactory;
import com.syratec.cc.campaign.impl.rc.interfaces.Restriction;

import java.util.Set;

class DialingControllerRestrictionFactoryImpl implements DialingControllerRestrictionFactory {

    private static final DialingControllerRestrictionFactory dialingControllerRestrictionFactory = new DialingControllerRestrictionFactoryImpl();

    public static DialingControllerRestrictionFactory get() {
        return dialingControllerRestrictionFactory;
    }

    @Override
    public Restriction constructExecuteRestriction() {
        return DialingControllerRestriction.EXECUTE;
    }

    @Override
    public Set<? extends Restriction> constructAllRestriction() {
        return DialingControllerRestriction.ALL;
    }

}
