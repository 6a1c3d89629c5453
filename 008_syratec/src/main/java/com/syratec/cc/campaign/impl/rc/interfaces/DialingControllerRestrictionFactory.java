package com.syratec.cc.campaign.impl.rc.interfaces;

//-------------------------------------------------------------------------------
/** DialingControllerRestrictionFactory */
public interface DialingControllerRestrictionFactory extends RestrictionFactory{

    /** constructExecuteRestriction */
    public Restriction constructExecuteRestriction();
}
