/*
 * Adds nothing to CampaignTrigger but its own type, which is what the visitor keys on. Equality,
 * hashing and the in-use check come from CampaignTrigger, so two such triggers for one campaign
 * are equal.
 */
package com.syratec.cc.workflow.triggers;

import com.syratec.cc.workflow.TriggerVisitor;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Triggered while the campaign is out of numbers to dial.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CampaignOutOfNumbersTrigger extends CampaignTrigger {

    private static final long serialVersionUID = 1L;

    public CampaignOutOfNumbersTrigger() {
    }

    public CampaignOutOfNumbersTrigger(long campaignId) {
        super(campaignId);
    }

    @Override
    public void accept(TriggerVisitor visitor) {
        visitor.visit(this);
    }
}
