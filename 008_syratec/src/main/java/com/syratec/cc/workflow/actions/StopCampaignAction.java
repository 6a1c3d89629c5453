/*
 * Carries just the campaign id through CampaignAction and dispatches itself to the action visitor,
 * which performs the stop. The no-arg constructor exists for JAXB.
 */
package com.syratec.cc.workflow.actions;

import com.syratec.cc.workflow.ActionVisitor;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stops the campaign.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class StopCampaignAction extends CampaignAction {

    private static final long serialVersionUID = 1L;

    public StopCampaignAction() {
    }

    public StopCampaignAction(long campaignId) {
        super(campaignId);
    }

    @Override
    public <E extends Exception> void accept(ActionVisitor<E> visitor) throws E {
        visitor.visit(this);
    }
}
