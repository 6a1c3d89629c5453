/*
 * Creates the three restriction controllers of one domain (configuration, controller and dialing)
 * at construction. Each comes from its own factory's construct(domainId), and the getters hand
 * back those same instances.
 */
package com.syratec.cc.campaign.impl.cc;

import com.syratec.cc.campaign.impl.cc.interfaces.RestrictionsControllers;
import com.syratec.cc.campaign.impl.rc.ConfigurationRCFactoryImpl;
import com.syratec.cc.campaign.impl.rc.ControllerRCFactoryImpl;
import com.syratec.cc.campaign.impl.rc.DialingControllerRCFactoryImpl;
import com.syratec.cc.campaign.impl.rc.interfaces.ConfigurationRestrictionFactory;
import com.syratec.cc.campaign.impl.rc.interfaces.ControllerRestrictionFactory;
import com.syratec.cc.campaign.impl.rc.interfaces.DialingControllerRestrictionFactory;
import com.syratec.cc.campaign.impl.rc.interfaces.RestrictionsController;

public class RestrictionsControllersImpl implements RestrictionsControllers {

    /**
     * All three are built here, and the getters never build new ones. A DialingRestrictionAdapter
     * and a HostDiscoveryListenerImpl both given getDialingControllerRC() from one instance
     * therefore share a controller: the listener's additions are what the adapter checks.
     */
    public RestrictionsControllersImpl(long domainId) {
        this.configurationRC = ConfigurationRCFactoryImpl.get().construct(domainId);
        this.controllerRC = ControllerRCFactoryImpl.get().construct(domainId);
        this.dialingControllerRC = DialingControllerRCFactoryImpl.get().construct(domainId);
    }
    
    @Override
    public RestrictionsController<ConfigurationRestrictionFactory> getConfigurationRC() {
        return configurationRC;
    }

    @Override
    public RestrictionsController<ControllerRestrictionFactory> getControllerRC() {
        return controllerRC;
    }

    @Override
    public RestrictionsController<DialingControllerRestrictionFactory> getDialingControllerRC() {
        return dialingControllerRC;
    }
    
    private final RestrictionsController<ConfigurationRestrictionFactory> configurationRC;
    private final RestrictionsController<ControllerRestrictionFactory> controllerRC;
    private final RestrictionsController<DialingControllerRestrictionFactory> dialingControllerRC;
}
