package com.syratec.cc.campaign.impl.switchover.interfaces;

import com.syratec.cc.campaign.impl.cc.interfaces.CampaignSwitchoverControllers;
import com.syratec.cc.campaign.impl.cc.interfaces.RestrictionsControllers;
import com.syratec.cc.workflow.impl.switchover.interfaces.AbstractController;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.inf.DBInfo;
import com.syratec.inf.DSInfo;
import com.syratec.inf.maintenance.SwitchoverManager;

/**
 * The controller is built per campaign; restrictionsControllers is the only argument documented as
 * nullable, so an implementation must not dereference it without a check.
 */
public interface SwitchoverControllerFactory {
    /**
     * Creates a switchover controller for a campaign.
     * 
     * @param campaignId
     * @param domainId
     * @param campaignSwitchoverControllers
     * @param restrictionsControllers may be null
     * @param activeRecordsProvider
     * @param threadFactory
     * @param dbInfo
     * @param dsInfo
     * @param switchoverManager
     * @return the created switchover controller
     */
    SwitchoverController construct(long campaignId,
                                   long domainId,
                                   CampaignSwitchoverControllers campaignSwitchoverControllers,
                                   RestrictionsControllers restrictionsControllers,//may be null
                                   AbstractController activeRecordsProvider,
                                   F9ThreadFactory threadFactory,
                                   DBInfo dbInfo,
                                   DSInfo dsInfo,
                                   SwitchoverManager switchoverManager);
}
