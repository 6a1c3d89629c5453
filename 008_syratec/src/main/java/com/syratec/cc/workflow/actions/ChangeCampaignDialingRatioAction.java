/*
 * Carries one integer dialing ratio for a campaign, marshalled as an XML attribute, and hands
 * itself to an action visitor that applies it. No range is enforced here.
 */
package com.syratec.cc.workflow.actions;

import com.syratec.cc.workflow.ActionVisitor;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Sets the dialing ratio of the outbound campaign.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ChangeCampaignDialingRatioAction extends CampaignAction {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    protected int ratio;

    /**
     * Used by JAXB when reading XML; ratio stays 0 unless the attribute or setRatio gives a value.
     */
    public ChangeCampaignDialingRatioAction() {
    }

    public ChangeCampaignDialingRatioAction(long campaignId, int ratio) {
        super(campaignId);
        this.ratio = ratio;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    @Override
    public <E extends Exception> void accept(ActionVisitor<E> visitor) throws E {
        visitor.visit(this);
    }
}
