/*
 * Builds a fixed set of restrictions once from each restriction controller's factory, then adds or
 * removes them on the matching controller under one shared switchover actor. The combined methods
 * call the three per-controller operations in order and OR their results together.
 */
package com.syratec.cc.campaign.impl.switchover;

import com.syratec.cc.campaign.impl.cc.interfaces.RestrictionsControllers;
import com.syratec.cc.campaign.impl.rc.interfaces.Actor;
import com.syratec.cc.campaign.impl.rc.interfaces.Restriction;

import java.util.HashSet;
import java.util.Set;

class RestrictionControllersHelperImpl implements RestrictionControllersHelper {

    private final RestrictionsControllers restrictionsControllers;
    private final Actor actor;
    
    /**
     * Every restriction that the configuration controller's factory constructs, applied and
     * removed as one group.
     */
    private final Set<? extends Restriction> configurationRestrictions;
    /**
     * Start and stop restrictions for the controller; being a HashSet, it keeps only one of the
     * two if they are equal.
     */
    private final Set<Restriction> controllerRestriction;
    private final Restriction dialingControllerRestriction;
    
    RestrictionControllersHelperImpl(final RestrictionsControllers restrictionsControllers) {
        this.restrictionsControllers = restrictionsControllers;        
        // The same singleton Actor instance is passed to every add and remove call made by this
        // helper.
        actor = SwitchoverActorImpl.construct();
        
        configurationRestrictions = restrictionsControllers.getConfigurationRC().getRestrictionFactory().constructAllRestriction();
        
        controllerRestriction = new HashSet<>();
        controllerRestriction.add(restrictionsControllers.getControllerRC().getRestrictionFactory().constructStartRestriction());
        controllerRestriction.add(restrictionsControllers.getControllerRC().getRestrictionFactory().constructStopRestriction());
        
        // A single restriction, so the dialing methods use add and remove rather than addAll and
        // removeAll.
        dialingControllerRestriction = restrictionsControllers.getDialingControllerRC().getRestrictionFactory().constructExecuteRestriction();
    }
    
    @Override
    public boolean addAllConfigurationRestrictions() {
        return restrictionsControllers.getConfigurationRC().addAll(configurationRestrictions, actor);
    }

    @Override
    public boolean removeAllConfigurationRestrictions() {
        return restrictionsControllers.getConfigurationRC().removeAll(configurationRestrictions, actor);
    }

    @Override
    public boolean addAllControllerRestrictions() {
        return restrictionsControllers.getControllerRC().addAll(controllerRestriction, actor);
    }

    @Override
    public boolean removeAllControllerRestrictions() {
        return restrictionsControllers.getControllerRC().removeAll(controllerRestriction, actor);
    }

    @Override
    public boolean addAllDialingControllerRestrictions() {
        return restrictionsControllers.getDialingControllerRC().add(dialingControllerRestriction, actor);
    }

    @Override
    public boolean removeAllDialingControllerRestrictions() {
        return restrictionsControllers.getDialingControllerRC().remove(dialingControllerRestriction, actor);
    }

    @Override
    public boolean addAllRestrictions() {
        boolean modified = false;
        // Uses |= rather than ||, so all three add calls run even after one returns true; for
        // example, results false, true, false give true.
        modified |= addAllConfigurationRestrictions();
        modified |= addAllControllerRestrictions();
        modified |= addAllDialingControllerRestrictions();
        return modified;
    }

    @Override
    public boolean removeAllRestrictions() {
        boolean modified = false;
        // The same holds for removal: every controller is attempted, and the result is true if any
        // call returned true.
        modified |= removeAllConfigurationRestrictions();
        modified |= removeAllControllerRestrictions();
        modified |= removeAllDialingControllerRestrictions();
        return modified;
    }
}
