/*
 * Builds a readable label for each kind of trigger and keeps it in a field that the caller reads
 * through getDisplayName after the visit. Campaign, list and disposition names are looked up
 * through the call-center service's object cache and configuration manager on every visit, so
 * labels show current names. A single instance holds only the most recent label.
 */
package com.syratec.cc.workflow;

import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.workflow.triggers.CampaignOutOfNumbersTrigger;
import com.syratec.cc.workflow.triggers.CampaignSleepingTrigger;
import com.syratec.cc.workflow.triggers.CampaignStoppedTrigger;
import com.syratec.cc.workflow.triggers.CampaignTrigger;
import com.syratec.cc.workflow.triggers.DateAndTimeTrigger;
import com.syratec.cc.workflow.triggers.DispoCountTrigger;
import com.syratec.cc.workflow.triggers.ListCompletion;
import com.syratec.cc.workflow.triggers.TimeTrigger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TriggerDisplayNameVisitor implements TriggerVisitor {

    private final CallCenterService ccs;
    /**
     * Null until the first visit; each visit replaces it, so read it straight after visiting the
     * trigger you want a label for.
     */
    private String displayName;

    public TriggerDisplayNameVisitor(CallCenterService ccs) {
        this.ccs = ccs;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void visit(CampaignSleepingTrigger trigger) {
        displayName = "{No records for immediate dialing in campaign " +
                getCampaignName(trigger) + " for more than " + trigger.getMinSleepTime() + " seconds}";

    }

    public void visit(CampaignStoppedTrigger trigger) {
        displayName = "{Campaign " + getCampaignName(trigger) + " stopped}";
    }

    public void visit(TimeTrigger trigger) {
        // The locale time formatter is cast to SimpleDateFormat so its pattern can be replaced. It
        // takes the time zone of the trigger's own calendar, so the printed wall-clock time is the
        // one set in that zone, not in the server's zone.
        SimpleDateFormat timeFormat = (SimpleDateFormat) DateFormat.getTimeInstance();
        timeFormat.setTimeZone(trigger.getCalendar().getTimeZone());
        timeFormat.applyPattern("HH:mm:ss");
        displayName = "{" + timeFormat.format(trigger.getCalendar().getTime()) + ", " + trigger.getTimeZone()
                + "}";
    }

    public void visit(DateAndTimeTrigger trigger) {
        SimpleDateFormat timeFormat = (SimpleDateFormat) DateFormat.getTimeInstance();
        // The zone comes from the trigger's zone ID string via TimeZone.getTimeZone, which falls
        // back to GMT for an unknown ID. The label still shows the ID exactly as stored.
        timeFormat.setTimeZone(TimeZone.getTimeZone(trigger.getTimeZone()));
        timeFormat.applyPattern("d MMM yyyy HH:mm:ss");
        displayName = "{" + timeFormat.format(trigger.getCalendar().getTime()) + ", " + trigger.getTimeZone()
                + "}";
    }

    public void visit(DispoCountTrigger trigger) {
        // The disposition id is boxed to Long for the lookup, and the name is fetched fresh on
        // each call.
        String dispoName = ccs.getConfigManager().getDispositionManager().getDispositionInfo(
                Long.valueOf(trigger.getDispoId())).getName();
        displayName = "{Disposition count for disposition '" + dispoName + "'" +
                            "in campaign '" + getCampaignName(trigger) + "' reached " + trigger.getCount() +"}";
    }

    public void visit(ListCompletion trigger) {
        // Both the list name and the campaign name are resolved from the cache by id, and the
        // percent is appended as a bare number.
        displayName = "Completion percent for list '" + getListName(trigger) +
              "' of campaign '" + getCampaignName(trigger) + "' reached " + trigger.getPercent();
    }

    public void visit(CampaignOutOfNumbersTrigger trigger) {
        // The wording follows the trigger's current triggered flag, so the same trigger gives a
        // different label once its state flips.
        displayName = "{Campaign " + getCampaignName(trigger)
                + (trigger.isTriggered() ? " is out of numbers}" : " has numbers to be dialed}");
    }

    /**
     * Shared by every campaign-scoped label. It resolves the name from the cached campaigns by the
     * trigger's campaign id.
     */
    public String getCampaignName(CampaignTrigger trigger) {
        return ccs.getObjectsManager().getCache().getCampaigns().findById(trigger.getCampaignId()).getName();
    }

    private String getListName(ListCompletion trigger) {
        return ccs.getObjectsManager().getCache().getLists().findById(trigger.getListId()).getName();
    }

}
