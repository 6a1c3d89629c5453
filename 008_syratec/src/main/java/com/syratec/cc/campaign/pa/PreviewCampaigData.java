/*
 * Fixes this campaign's c2a at 1 and returns a cap of 100000 calls to create, whatever the agent
 * count or c2a passed in.
 */
package com.syratec.cc.campaign.pa;

final class PreviewCampaigData extends CampaignDescriptor {

    PreviewCampaigData(PACampaignDataBuilder cdBuilder) {
        super(cdBuilder);
    }

    @Override
    public double getC2A() {
        return 1.0d;
    }

    @Override
    protected int maxCallsToCreate(int availableAgents, double c2a) {
        return 100000;
    }

}
