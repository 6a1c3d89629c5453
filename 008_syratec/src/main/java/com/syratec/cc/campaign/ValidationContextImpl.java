/*
 * Gives configuration validators read access to a CCCampaignController: its default campaign
 * settings, the extended CRM structure from its ccs CRM table, and whether the config manager
 * allows Unicode. Nothing is cached here; each call reads through the controller again.
 */
package com.syratec.cc.campaign;

import com.syratec.cc.campaign.impl.conf.DefaultCampaignSettings;
import com.syratec.cc.campaign.impl.conf.validator.ValidationContext;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMStructureExt;

class ValidationContextImpl implements ValidationContext {

    private final CCCampaignController campaignController;

    ValidationContextImpl(CCCampaignController campaignController) {
        this.campaignController = campaignController;
    }

    @Override
    public DefaultCampaignSettings getDefaultCampaignSettings() {
        return campaignController.defaultCampaignSettings;
    }

    @Override
    public CRMStructureExt<CRMFieldInfo> getCrmStructure() {
        return campaignController.ccs.getCRMTable().getCRMStructureExt();
    }

    @Override
    public boolean isUtf8Allowed() {
        return campaignController.ccs.getConfigManager().isUnicodeAllowed();
    }
}
