/*
 * Has no settings of its own beyond the campaign id passed to CampaignAction. Constructing it and
 * visiting it is all there is, and the visitor carries out the reset.
 */
package com.syratec.cc.workflow.actions;

import com.syratec.cc.workflow.ActionVisitor;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Moves the dialing position of the campaign's lists back to the top.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ResetDialPositionAction extends CampaignAction {

    private static final long serialVersionUID = 1L;

    public ResetDialPositionAction() {
    }

    public ResetDialPositionAction(long campaignId) {
        super(campaignId);
    }

    @Override
    public <E extends Exception> void accept(ActionVisitor<E> visitor) throws E {
        visitor.visit(this);
    }
}
