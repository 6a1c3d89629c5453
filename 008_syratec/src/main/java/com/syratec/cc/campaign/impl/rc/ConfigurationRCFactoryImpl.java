/*
 * Keeps one eagerly created factory reachable through get(). Each construct call builds a new
 * RestrictionsControllerImpl for the given domain id, wired to the single configuration
 * restriction factory, so every controller it returns shares that factory.
 */
package com.syratec.cc.campaign.impl.rc;

import com.syratec.cc.campaign.impl.rc.interfaces.ConfigurationRCFactory;
import com.syratec.cc.campaign.impl.rc.interfaces.ConfigurationRestrictionFactory;
import com.syratec.cc.campaign.impl.rc.interfaces.RestrictionsController;

public class ConfigurationRCFactoryImpl implements ConfigurationRCFactory {
    
    private static final ConfigurationRCFactory FACTORY = new ConfigurationRCFactoryImpl();

    public static ConfigurationRCFactory get() {
        return FACTORY;
    }
    
    @Override
    public RestrictionsController<ConfigurationRestrictionFactory> construct(long domainId) {
        return new RestrictionsControllerImpl<>(domainId, ConfigurationRestrictionFactoryImpl.get());
    }
    
}
