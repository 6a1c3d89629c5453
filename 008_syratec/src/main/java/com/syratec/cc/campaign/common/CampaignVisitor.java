package com.syratec.cc.campaign.common;

/**
 * A Visitor of different types of campaigns.
 */
public interface CampaignVisitor
{
    void visit(InboundCampaignMgr inCampaign);

    void visit(OutboundCampaignMgr outCampaign);

    void visit(AutoDialCampaignMgr dialCampaign);
}
