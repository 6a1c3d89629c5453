/*
 * Carries one integer priority for a campaign and hands itself to an action visitor, which does
 * the work. The value is stored as given, with no range check, and is marshalled as an XML
 * attribute.
 */
package com.syratec.cc.workflow.actions;

import com.syratec.cc.workflow.ActionVisitor;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Sets the dialing priority of the outbound campaign.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ChangeCampaignDialingPriorityAction extends CampaignAction {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    protected int priority;

    /**
     * Needed by JAXB unmarshalling; priority then stays 0 until the attribute or setPriority gives
     * a value.
     */
    public ChangeCampaignDialingPriorityAction() {
    }

    public ChangeCampaignDialingPriorityAction(long campaignId, int priority) {
        super(campaignId);
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public <E extends Exception> void accept(ActionVisitor<E> visitor) throws E {
        visitor.visit(this);
    }
}
