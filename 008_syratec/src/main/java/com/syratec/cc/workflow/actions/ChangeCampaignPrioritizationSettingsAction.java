/*
 * Stores two switches that apply to prioritization as a whole rather than to one campaign, which
 * is why it extends Action and has no campaign id. The flags are copied out of a settings value on
 * construction, marshalled as XML attributes, and rebuilt into a new settings value on demand. The
 * display text and the debug text are both derived from them.
 */
package com.syratec.cc.workflow.actions;

import com.syratec.cc.interfaces.OutboundCampaignPrioritizationSettings;
import com.syratec.cc.workflow.Action;
import com.syratec.cc.workflow.ActionVisitor;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Turns the prioritization of the domain's outbound campaigns by priority and by ratio on or off.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ChangeCampaignPrioritizationSettingsAction extends Action {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    protected boolean priorityEnabled;

    @XmlAttribute
    protected boolean ratioEnabled;

    public ChangeCampaignPrioritizationSettingsAction() {
    }

    /**
     * Copies both flags at once, so later changes to the settings object do not reach this action.
     */
    public ChangeCampaignPrioritizationSettingsAction(OutboundCampaignPrioritizationSettings settings) {
        this.priorityEnabled = settings.getPriorityEnabled();
        this.ratioEnabled = settings.getRatioEnabled();
    }

    /**
     * Builds a fresh settings object on each call, so changing it does not change this action.
     */
    public OutboundCampaignPrioritizationSettings getOutboundCampaignPrioritizationSettings() {
        return new OutboundCampaignPrioritizationSettings(priorityEnabled, ratioEnabled);
    }

    public String getDisplayName() {
        return "Set outbound campaigns prioritization: by priority " + (priorityEnabled ? "on" : "off")
                + ", by ratio " + (ratioEnabled ? "on" : "off");
    }

    @Override
    public <E extends Exception> void accept(ActionVisitor<E> visitor) throws E {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return "ChangeCampaignPrioritizationSettingsAction{priorityEnabled=" + priorityEnabled + ", ratioEnabled="
                + ratioEnabled + "}";
    }
}
