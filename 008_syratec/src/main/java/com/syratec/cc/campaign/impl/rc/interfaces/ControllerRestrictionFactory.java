package com.syratec.cc.campaign.impl.rc.interfaces;

//-------------------------------------------------------------------------------
/** ControllerRestrictionFactory */
public interface ControllerRestrictionFactory extends RestrictionFactory{

    /** constructStartRestriction */
    public Restriction constructStartRestriction();

    /** constructStopRestriction */
    public Restriction constructStopRestriction();

    /** constructForceToStopRestriction */
    public Restriction constructForceToStopRestriction();
}
