/*
 * Keeps one eagerly created factory reachable through get(). Each construct call returns a new
 * RestrictionsControllerImpl for the given domain id, backed by the single dialing controller
 * restriction factory that supplies the EXECUTE restriction.
 */
package com.syratec.cc.campaign.impl.rc;

import com.syratec.cc.campaign.impl.rc.interfaces.DialingControllerRCFactory;
import com.syratec.cc.campaign.impl.rc.interfaces.DialingControllerRestrictionFactory;
import com.syratec.cc.campaign.impl.rc.interfaces.RestrictionsController;

public class DialingControllerRCFactoryImpl implements DialingControllerRCFactory {

    private static final DialingControllerRCFactory FACTORY = new DialingControllerRCFactoryImpl();

    public static DialingControllerRCFactory get() {
        return FACTORY;
    }

    @Override
    public RestrictionsController<DialingControllerRestrictionFactory> construct(long domainId) {
        return new RestrictionsControllerImpl<>(domainId, DialingControllerRestrictionFactoryImpl.get());
    }

}
