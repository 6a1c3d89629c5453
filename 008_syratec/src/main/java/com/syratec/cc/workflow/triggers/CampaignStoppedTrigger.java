/*
 * A campaign trigger with no fields of its own; only its class separates it from the other
 * campaign triggers in visiting, equality and hashing.
 */
package com.syratec.cc.workflow.triggers;

import com.syratec.cc.workflow.TriggerVisitor;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Triggered while the campaign is stopped.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CampaignStoppedTrigger extends CampaignTrigger {

    private static final long serialVersionUID = 1L;

    public CampaignStoppedTrigger() {
    }

    public CampaignStoppedTrigger(long campaignId) {
        super(campaignId);
    }

    @Override
    public void accept(TriggerVisitor visitor) {
        visitor.visit(this);
    }
}
