package com.syratec.cc.campaign.impl.rc.interfaces;

/** DialingControllerRCFactory */
public interface DialingControllerRCFactory {

    /** construct*/
    public RestrictionsController<DialingControllerRestrictionFactory> construct(long campaignId);
};
