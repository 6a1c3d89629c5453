package com.syratec.cc.campaign.impl.rc.interfaces;

//-------------------------------------------------------------------------------
/** ConfigurationRCFactory */
public interface ConfigurationRCFactory {

    /** construct*/
    public RestrictionsController<ConfigurationRestrictionFactory> construct(long domainId);
};
