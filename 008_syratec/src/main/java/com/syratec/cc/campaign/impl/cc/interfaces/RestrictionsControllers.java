/*
 * Gives access to three restriction controllers, one each for configuration, controller and
 * dialing-controller restrictions. Each getter is typed by its factory, so callers get the
 * matching controller without casts.
 */
package com.syratec.cc.campaign.impl.cc.interfaces;

import com.syratec.cc.campaign.impl.rc.interfaces.ConfigurationRestrictionFactory;
import com.syratec.cc.campaign.impl.rc.interfaces.ControllerRestrictionFactory;
import com.syratec.cc.campaign.impl.rc.interfaces.DialingControllerRestrictionFactory;
import com.syratec.cc.campaign.impl.rc.interfaces.RestrictionsController;

public interface RestrictionsControllers {

    RestrictionsController<ConfigurationRestrictionFactory> getConfigurationRC();

    RestrictionsController<ControllerRestrictionFactory> getControllerRC();

    RestrictionsController<DialingControllerRestrictionFactory> getDialingControllerRC();

}
