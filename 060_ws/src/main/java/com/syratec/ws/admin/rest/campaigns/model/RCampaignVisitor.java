package com.syratec.ws.admin.rest.campaigns.model;

/**
 * Does the work of each campaign type (see {@link RCampaignInfo#accept}).
 */
public interface RCampaignVisitor {

    /**
     * Adding a campaign type needs a new overload here and in every visitor.
     */
    void visit(RInboundCampaign campaign);

    void visit(ROutboundCampaign campaign);

    void visit(RAutodialCampaign campaign);
}
