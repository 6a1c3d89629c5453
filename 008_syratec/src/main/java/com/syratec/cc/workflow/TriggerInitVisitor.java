/*
 * Sets each trigger's starting triggered flag from live state instead of from events. The sources
 * are the running campaign manager, the campaign stats, the list completion figures and the system
 * clock. This lets a newly set-up trigger begin in line with the current situation before
 * event-driven updates take over. Each visit queries the call-center service directly.
 */
package com.syratec.cc.workflow;

import com.syratec.cc.campaign.common.BaseOutboundCampaignMgr;
import com.syratec.cc.campaign.common.CampaignMgr;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.workflow.triggers.CampaignOutOfNumbersTrigger;
import com.syratec.cc.workflow.triggers.CampaignSleepingTrigger;
import com.syratec.cc.workflow.triggers.CampaignStoppedTrigger;
import com.syratec.cc.workflow.triggers.DateAndTimeTrigger;
import com.syratec.cc.workflow.triggers.DispoCountTrigger;
import com.syratec.cc.workflow.triggers.ListCompletion;
import com.syratec.cc.workflow.triggers.TimeTrigger;

public class TriggerInitVisitor implements TriggerVisitor {

    private final CallCenterService ccs;

    public TriggerInitVisitor(CallCenterService ccs) {
        this.ccs = ccs;
    }

    public void visit(CampaignSleepingTrigger trigger) {
        CampaignMgr cmp = ccs.getCampaignController().getRunningCampaign(trigger.getCampaignId());
        // Only a running outbound campaign can be sleeping. A missing campaign or one of another
        // kind leaves the trigger not triggered.
        if (cmp != null && cmp instanceof BaseOutboundCampaignMgr) {
            BaseOutboundCampaignMgr outCmp = (BaseOutboundCampaignMgr) cmp;
            // Idle time is checked before sleep time, so when both exceed the threshold the reason
            // is NO_CALLS. For example, with minSleepTime 30 the threshold is 30000 ms, so an idle
            // time of 40000 ms gives NO_CALLS.
            if (outCmp.getIdleTime() >= trigger.getMinSleepTime() * 1000L) {
                trigger.setTriggered(true);
                trigger.setReason(CampaignSleepingTrigger.Reason.NO_CALLS);
            } else if (outCmp.getSleepTime() >= trigger.getMinSleepTime() * 1000L) {
                trigger.setTriggered(true);
                trigger.setReason(CampaignSleepingTrigger.Reason.SLEEPING);
            } else {
                trigger.setTriggered(false);
            }
        } else {
            trigger.setTriggered(false);
        }
    }

    public void visit(CampaignStoppedTrigger trigger) {
        trigger.setTriggered(!ccs.getCampaignController().isCampaignActive(trigger.getCampaignId()));
    }

    public void visit (TimeTrigger trigger) {
        trigger.updateTriggered();
    }

    public void visit(DateAndTimeTrigger trigger) {
        // The comparison is strict, so a trigger whose instant equals the current millisecond
        // starts out not triggered.
        if (System.currentTimeMillis() > trigger.getCalendar().getTimeInMillis()) {
            trigger.setTriggered(true);
        } else {
            trigger.setTriggered(false);
        }
    }

    public void visit(DispoCountTrigger trigger) {

        // Missing stats, a missing counter map or no entry for the disposition all give not
        // triggered.
        CampaignStatsValue csv = ccs.getStatsManager().getCampaignStats(Long.valueOf(trigger.getCampaignId()));
        if(csv != null && csv.getDispositionCounter() != null){
            Integer currentCount = csv.getDispositionCounter().get(new Long (trigger.getDispoId()));
            if(currentCount != null && currentCount >= trigger.getCount()){
                trigger.setTriggered(true);
            }
            else{
                trigger.setTriggered(false);
            }
        }
        else{
            trigger.setTriggered(false);
        }
    }

    public void visit(ListCompletion trigger) {
        Integer listCompletion = ccs.getCampaignController().
                getListCompletion(trigger.getCampaignId(), trigger.getListId());
        // When the controller returns no completion figure, the trigger's existing flag is left
        // untouched, unlike the other visits, which always set it.
        if (listCompletion != null) {
            trigger.setTriggered(listCompletion >= trigger.getPercent());
        }
    }

    public void visit(CampaignOutOfNumbersTrigger trigger) {
        // The flag is taken straight from the campaign controller's current out-of-numbers state.
        trigger.setTriggered(ccs.getCampaignController().isOutOfNumbers(trigger.getCampaignId()));
    }

}
