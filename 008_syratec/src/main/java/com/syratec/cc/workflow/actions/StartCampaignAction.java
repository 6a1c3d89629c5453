/*
 * Holds only a campaign id, handed to CampaignAction. The action has no other state, and the
 * visitor it is given decides how the start is done.
 */
package com.syratec.cc.workflow.actions;

import com.syratec.cc.workflow.ActionVisitor;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Starts the campaign.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class StartCampaignAction extends CampaignAction {

    private static final long serialVersionUID = 1L;

    public StartCampaignAction() {
    }

    public StartCampaignAction(long campaignId) {
        super(campaignId);
    }

    @Override
    public <E extends Exception> void accept(ActionVisitor<E> visitor) throws E {
        visitor.visit(this);
    }
}
