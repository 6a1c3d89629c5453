/*
 * Holds the campaign a call is transferred to and requires it to be set.
 */
package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ModuleDataException;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings of a transfer to another campaign: the campaign.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class CampaignTransferModuleData extends ModuleData {

    private static final long serialVersionUID = 1L;

    public ExternalObject campaign;

    public CampaignTransferModuleData() {
    }

    public CampaignTransferModuleData(CampaignTransferModuleData other) {
        super(other);
        // The campaign is copied rather than shared, so changing one module's campaign object
        // leaves the source module unchanged; null stays null.
        this.campaign = other.campaign == null ? null : new ExternalObject(other.campaign);
    }

    @Override
    public void validate(IVRScript owner) throws ModuleDataException {
        super.validate(owner);
        // This check runs with or without an owner script, so even setData with a null owner
        // rejects data with no campaign.
        if (campaign == null) {
            throw new CampaignNotSpecifiedException();
        }
    }

    public static class CampaignNotSpecifiedException extends ModuleDataException {
        private static final long serialVersionUID = 1L;
    }

    @Override
    public String toString() {
        return "campaign=" + campaign;
    }
}
