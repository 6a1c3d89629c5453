package com.syratec.cc.campaign.impl.rc.interfaces;

/** ControllerRCFactory */
public interface ControllerRCFactory {

    /** construct*/
    public RestrictionsController<ControllerRestrictionFactory> construct(long campaignId);
};
