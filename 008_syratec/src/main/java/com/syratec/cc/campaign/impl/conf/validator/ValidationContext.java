/*
 * Supplies what validators read besides the campaign: default campaign settings, the CRM
 * structure, and whether UTF-8 is allowed.
 */
package com.syratec.cc.campaign.impl.conf.validator;

import com.syratec.cc.campaign.impl.conf.DefaultCampaignSettings;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMStructureExt;

public interface ValidationContext {
    DefaultCampaignSettings getDefaultCampaignSettings();

    CRMStructureExt<CRMFieldInfo> getCrmStructure();

    boolean isUtf8Allowed();
}
