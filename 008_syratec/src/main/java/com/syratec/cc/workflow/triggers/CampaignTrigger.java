/*
 * Base for triggers bound to one campaign id, an XML attribute that defaults to -1. It reports a
 * campaign value as in use when the ids match, and it defines equality as the same exact class
 * plus the same campaign id. Subclasses extend equals and hashCode on top of this.
 */
package com.syratec.cc.workflow.triggers;

import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.workflow.Trigger;
import com.syratec.inf.interfaces.NamedValue;

import javax.ejb.RemoveException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A trigger about one campaign.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class CampaignTrigger extends Trigger {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    protected long campaignId = -1;

    protected CampaignTrigger() {
    }

    protected CampaignTrigger(long campaignId) {
        this.campaignId = campaignId;
    }

    public long getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }

    @Override
    public boolean isObjectInUse(NamedValue object) throws RemoveException {
        // A campaign with a null id, or any other kind of object, gives false. Subclasses that
        // check other types call this as their fallback.
        return object instanceof PDCampaignValue && ((PDCampaignValue) object).getId() != null
                && ((PDCampaignValue) object).getId() == campaignId;
    }

    @Override
    public boolean equals(Object obj) {
        // The exact class check means two different trigger types on the same campaign never
        // compare equal.
        return obj != null && obj.getClass() == getClass() && ((CampaignTrigger) obj).campaignId == campaignId;
    }

    @Override
    public int hashCode() {
        return getClass().hashCode() * 31 + Long.hashCode(campaignId);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{campaignId=" + campaignId + ", triggered=" + isTriggered() + "}";
    }
}
