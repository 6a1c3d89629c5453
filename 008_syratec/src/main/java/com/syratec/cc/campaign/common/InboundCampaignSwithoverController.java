/*
 * Adapts an inbound campaign manager to the switchover controller contract. It reports the
 * manager's campaign id and hands out two handlers built once in the constructor: a fresh
 * P2MHandlerHelper and an AbstractM2PHandler bound to the same manager. Every getter call
 * therefore returns the same handler instances.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.impl.switchover.interfaces.CampaignSwithoverController;
import com.syratec.cc.campaign.impl.switchover.interfaces.M2PHandler;
import com.syratec.cc.campaign.impl.switchover.interfaces.P2MHandler;
import com.syratec.cc.campaign.impl.switchover.interfaces.P2MHandlerHelper;

public class InboundCampaignSwithoverController implements CampaignSwithoverController {

    private final P2MHandler p2MHandler;
    private final M2PHandler m2PHandler;
    private final InboundCampaignMgr mgr;

    InboundCampaignSwithoverController(InboundCampaignMgr mgr) {
        this.mgr = mgr;
        this.p2MHandler = new P2MHandlerHelper();
        this.m2PHandler = new AbstractM2PHandler<>(mgr);
    }

    @Override
    public long getCampaignId() {
        return mgr.getCampaignId();
    }

    @Override
    public M2PHandler getM2PHandler() {
        return m2PHandler;
    }

    @Override
    public P2MHandler getP2MHandler() {
        return p2MHandler;
    }
}
