/*
 * Builds human-readable labels for workflow actions by double dispatch: each visit overload writes
 * a text into one field, and the caller reads it afterwards through getDisplayName. Campaign and
 * list ids become names through the call-center service's object cache, while popup and
 * prioritization-settings actions supply their own names. Each visit overwrites the field, so a
 * visitor holds only the label of the last action it saw.
 */
package com.syratec.cc.workflow;

import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.workflow.actions.ChangeActiveProfileAction;
import com.syratec.cc.workflow.actions.ChangeCampaignDialingPriorityAction;
import com.syratec.cc.workflow.actions.ChangeCampaignDialingRatioAction;
import com.syratec.cc.workflow.actions.ChangeCampaignPrioritizationSettingsAction;
import com.syratec.cc.workflow.actions.ChangeListPriorityAction;
import com.syratec.cc.workflow.actions.ChangeListRatio;
import com.syratec.cc.workflow.actions.PopupNotification;
import com.syratec.cc.workflow.actions.ResetDialPositionAction;
import com.syratec.cc.workflow.actions.SendEmail;
import com.syratec.cc.workflow.actions.StartCampaignAction;
import com.syratec.cc.workflow.actions.StopCampaignAction;

/**
 * Declared with RuntimeException as the visitor's exception type, so these visits throw no checked
 * exceptions.
 */
public class ActionDisplayNameVisitor implements ActionVisitor<RuntimeException> {

    private final CallCenterService ccs;
    /**
     * Null until a visit runs.
     */
    private String displayName;

    public ActionDisplayNameVisitor(CallCenterService ccs) {
        this.ccs = ccs;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void visit(StartCampaignAction action) {
        displayName = "Start campaign " + getCampaignName(action.getCampaignId());
    }

    @Override
    public void visit(StopCampaignAction action) {
        displayName = "Stop campaign " + getCampaignName(action.getCampaignId());
    }

    @Override
    public void visit(ChangeActiveProfileAction action) {
        // Falls back in three steps: with no service, a generic label; with a profile id not found
        // in the cache, the campaign name only; otherwise both the campaign and profile names.
        if (ccs != null) {
            DialProfileValue dpv = (DialProfileValue) ccs.getObjectsManager().getCache().getProfiles()
                    .findById(action.getProfileId());
            if (dpv != null) {
                String profileName = dpv.getName();
                displayName = "Change active profile of campaign " + getCampaignName(action.getCampaignId())
                        + " to " + profileName;
            } else {
                displayName = "Change active profile of campaign " + getCampaignName(action.getCampaignId());
            }
        } else {
            displayName = "Change active profile of campaign";
        }
    }

    @Override
    public void visit(ResetDialPositionAction action) {
        displayName = "Reset dial position for campaign " + getCampaignName(action.getCampaignId()) + " to the top";
    }

    @Override
    public void visit(ChangeListPriorityAction action) {
        displayName = "Change priority of dialing list " + getListName(action.getListId())
                + " for campaign " + getCampaignName(action.getCampaignId()) + " to " + action.getPriority();
    }

    @Override
    public void visit(ChangeListRatio action) {
        displayName = "Change ratio of dialing list " + getListName(action.getListId())
                + " for campaign " + getCampaignName(action.getCampaignId()) + " to " + action.getRatio();
    }

    @Override
    public void visit(PopupNotification action) {
        displayName = action.getDisplayName();
    }

    @Override
    public void visit(SendEmail action) {
        // Produces a multi-line label: each address in the To line is followed by a semicolon, the
        // last one included, and the body follows the Text: label with no space between them.
        StringBuilder sb = new StringBuilder();
        sb.append("Send email ");
        sb.append("\nTo: ");
        for (String addr : action.getAddresses()) {
            sb.append(addr + ";");
        }
        sb.append("\nFrom: " + action.getFromAddress());
        sb.append("\nSubject: " + action.getSubject());
        sb.append("\nText:");
        if (action.getContent() == SendEmail.Content.TEXT) {
            sb.append(action.getText());
        } else {
            sb.append("[list of events]");
        }
        displayName = sb.toString();
    }

    @Override
    public void visit(ChangeCampaignDialingPriorityAction action) {
        displayName = "Change priority of outbound campaign " + getCampaignName(action.getCampaignId()) + " to "
                + action.getPriority();
    }

    @Override
    public void visit(ChangeCampaignDialingRatioAction action) {
        displayName = "Change ratio of outbound campaign " + getCampaignName(action.getCampaignId()) + " to "
                + action.getRatio();
    }

    @Override
    public void visit(ChangeCampaignPrioritizationSettingsAction action) {
        displayName = action.getDisplayName();
    }

    /**
     * Requires ccs to be non-null and the id to be present in the campaign cache, because both the
     * service and the findById result are dereferenced directly.
     */
    private String getCampaignName(Long campaignId) {
        return ccs.getObjectsManager().getCache().getCampaigns().findById(campaignId).getName();
    }

    /**
     * Same lookup against the list cache, with the same preconditions; it is protected, unlike the
     * campaign lookup, so subclasses can reuse it.
     */
    protected String getListName(Long listId) {
        return ccs.getObjectsManager().getCache().getLists().findById(listId).getName();
    }

}
