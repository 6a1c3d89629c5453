package com.syratec.cc.campaign.impl.rc.interfaces;

//-------------------------------------------------------------------------------
/** ConfigurationRestrictionFactory */
public interface ConfigurationRestrictionFactory extends RestrictionFactory{

    /** constructUpdateRestriction */
    public Restriction constructUpdateRestriction();

    /** constructCreateRestriction */
    public Restriction constructCreateRestriction();

    /** constructRemoveRestriction */
    public Restriction constructRemoveRestriction();
}
