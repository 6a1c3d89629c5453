/*
 * Maps each controller restriction request to its ControllerRestriction constant, so repeated
 * calls return identical enum objects that controllers can use directly as map keys.
 */
package com.syratec.cc.campaign.impl.rc;

import com.syratec.cc.campaign.impl.rc.interfaces.ControllerRestrictionFactory;
import com.syratec.cc.campaign.impl.rc.interfaces.Restriction;

import java.util.Set;

class ControllerRestrictionFactoryImpl implements ControllerRestrictionFactory {

    private static final ControllerRestrictionFactory controllerRestrictionFactory = new ControllerRestrictionFactoryImpl();

    public static ControllerRestrictionFactory get() {
        return controllerRestrictionFactory;
    }

    @Override
    public Restriction constructForceToStopRestriction() {
        return ControllerRestriction.FORCE_TO_STOP;
    }

    @Override
    public Restriction constructStartRestriction() {
        return ControllerRestriction.START;
    }

    @Override
    public Restriction constructStopRestriction() {
        return ControllerRestriction.STOP;
    }

    @Override
    public Set<? extends Restriction> constructAllRestriction() {
        // Returns the enum's ALL set itself, built once with EnumSet.allOf, so every caller
        // receives the same instance.
        return ControllerRestriction.ALL;
    }

}
