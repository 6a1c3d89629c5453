/*
 * Keeps one eagerly created factory reachable through get(). Each construct call returns a new
 * RestrictionsControllerImpl for the given domain id, backed by the single controller restriction
 * factory.
 */
package com.syratec.cc.campaign.impl.rc;

import com.syratec.cc.campaign.impl.rc.interfaces.ControllerRCFactory;
import com.syratec.cc.campaign.impl.rc.interfaces.ControllerRestrictionFactory;
import com.syratec.cc.campaign.impl.rc.interfaces.RestrictionsController;

public class ControllerRCFactoryImpl implements ControllerRCFactory {

    private static final ControllerRCFactory FACTORY = new ControllerRCFactoryImpl();

    public static ControllerRCFactory get() {
        return FACTORY;
    }

    @Override
    public RestrictionsController<ControllerRestrictionFactory> construct(long domainId) {
        return new RestrictionsControllerImpl<>(domainId, ControllerRestrictionFactoryImpl.get());
    }

}
