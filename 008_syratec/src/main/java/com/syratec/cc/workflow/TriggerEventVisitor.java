/*
 * Applies a single workflow event to a trigger's triggered flag, with one visitor built for each
 * event. Triggers tied to a campaign ignore any event that is not a campaign event for their own
 * campaign id. The sleeping trigger also schedules a follow-up NoCallsCreatedEvent on the workflow
 * manager's thread pool for the rest of its sleep threshold. It keeps the pending future on the
 * trigger so that a later calls-created or stop event can cancel it.
 */
package com.syratec.cc.workflow;

import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.workflow.events.CallsCreatedEvent;
import com.syratec.cc.workflow.events.CmpEvent;
import com.syratec.cc.workflow.events.CmpOutOfNumbersEvent;
import com.syratec.cc.workflow.events.CmpStartedEvent;
import com.syratec.cc.workflow.events.CmpStoppedEvent;
import com.syratec.cc.workflow.events.DailyTimerEvent;
import com.syratec.cc.workflow.events.DispoCountEvent;
import com.syratec.cc.workflow.events.ListCompletionEvent;
import com.syratec.cc.workflow.events.MidnightEvent;
import com.syratec.cc.workflow.events.NoCallsCreatedEvent;
import com.syratec.cc.workflow.events.TimerEvent;
import com.syratec.cc.workflow.triggers.CampaignOutOfNumbersTrigger;
import com.syratec.cc.workflow.triggers.CampaignSleepingTrigger;
import com.syratec.cc.workflow.triggers.CampaignStoppedTrigger;
import com.syratec.cc.workflow.triggers.CampaignTrigger;
import com.syratec.cc.workflow.triggers.DateAndTimeTrigger;
import com.syratec.cc.workflow.triggers.DispoCountTrigger;
import com.syratec.cc.workflow.triggers.ListCompletion;
import com.syratec.cc.workflow.triggers.TimeTrigger;

import java.util.concurrent.TimeUnit;

public class TriggerEventVisitor implements TriggerVisitor {

    private final CallCenterService ccs;
    /**
     * This is the one event that every visit checks against the visited trigger.
     */
    private final Event event;

    public TriggerEventVisitor(CallCenterService ccs, Event event) {
        this.ccs = ccs;
        this.event = event;
    }

    public void visit(CampaignSleepingTrigger trigger) {

        if (!isFromOurCampaign(trigger, event)) {
            return;
        }

        if (event instanceof NoCallsCreatedEvent && !trigger.isTriggered()) {
            boolean isNoRecordsToDialAtTheMoment = ((NoCallsCreatedEvent) event).isNoRecordsToDialAtTheMoment();
            // Timeout is the number of milliseconds still left before the idle time reaches the
            // sleep threshold. With minSleepTime 60 and idle 45000 ms it is 15000, so a check is
            // scheduled. With idle 70000 ms it is -10000, so the trigger fires at once.
            long timeout = trigger.getMinSleepTime() * 1000L - ((NoCallsCreatedEvent) event).getIdleTime();
            // The reason is recorded even when the threshold has not been reached yet.
            if (isNoRecordsToDialAtTheMoment) {
                trigger.setReason(CampaignSleepingTrigger.Reason.SLEEPING_WITH_AVAILABLE_RESOURCES);
            } else {
                trigger.setReason(CampaignSleepingTrigger.Reason.NO_CALLS);
            }
            if (timeout <= 0) {
                trigger.setTriggered(true);
            } else {
                // A follow-up is scheduled only in the no-calls case. When there are simply no
                // records to dial at the moment, nothing is scheduled and the trigger waits for
                // later events.
                if (!((NoCallsCreatedEvent) event).isNoRecordsToDialAtTheMoment()) {
                    scheduleEvent(trigger, timeout);
                }
            }
        } else if (event instanceof CmpOutOfNumbersEvent && !trigger.isTriggered()) {
            CmpOutOfNumbersEvent outOfNumbersEvent = (CmpOutOfNumbersEvent) event;
            if (outOfNumbersEvent.isOutOfNumbers()) {
                long timeout = trigger.getMinSleepTime() * 1000L - outOfNumbersEvent.getIdleTime();
                trigger.setReason(CampaignSleepingTrigger.Reason.OUT_OF_NUMBERS);
                if (timeout <= 0) {
                    trigger.setTriggered(true);
                } else {
                    scheduleEvent(trigger, timeout);
                }
            }

        } else if (event instanceof CallsCreatedEvent || event instanceof CmpStoppedEvent) {
            trigger.setTriggered(false);
            if (trigger.getScheduledEventRepeater() != null) {
                trigger.getScheduledEventRepeater().cancel(true);
                trigger.setScheduledEventRepeater(null);
            }
        }

    }

    public void visit(CampaignStoppedTrigger trigger) {
        if (!isFromOurCampaign(trigger, event)) {
            return;
        }

        // Start clears the flag and stop sets it. Other campaign events leave it as it is.
        if (event instanceof CmpStartedEvent) {
            trigger.setTriggered(false);
        } else if (event instanceof CmpStoppedEvent) {
            trigger.setTriggered(true);
        }
    }

    public void visit(TimeTrigger trigger) {
        if (event instanceof DailyTimerEvent) {
            DailyTimerEvent dte = (DailyTimerEvent) event;
            // A midnight event in the trigger's own zone resets the daily trigger. Every other
            // daily timer event, including a midnight in another zone, lets the trigger recompute
            // its own state.
            if ((event instanceof MidnightEvent) && (dte.getTimeZone().equals(trigger.getTimeZone()))) {
                trigger.setTriggered(false);
            } else {
                trigger.updateTriggered();
            }
        }
    }

    public void visit(DateAndTimeTrigger trigger) {
        if (event instanceof TimerEvent) {
            TimerEvent te = (TimerEvent) event;
            // This is an exact millisecond match, so only a timer event carrying precisely the
            // calendar's instant fires the trigger.
            if (te.getTime() == trigger.getCalendar().getTimeInMillis()) {
                trigger.setTriggered(true);
            }
        }
    }

    public void visit(DispoCountTrigger trigger) {
        if (!isFromOurCampaign(trigger, event)) {
            return;
        }

        if (event instanceof DispoCountEvent) {
            DispoCountEvent dce = (DispoCountEvent) event;
            // Counts are keyed by Long disposition id. A missing entry means the event says
            // nothing about this disposition, so the state is kept.
            Integer currentCount = dce.getCount().get(new Long (trigger.getDispoId()));
            if(currentCount == null){
                return;
            }

            // The count uses hysteresis. With a threshold of 10, a count of 10 sets the flag and a
            // later count of 9 clears it. Of the two checks in a row, at most one can change the
            // state.
            if (!trigger.isTriggered() && currentCount >= trigger.getCount()) {
                trigger.setTriggered(true);
            }
            if (trigger.isTriggered() && currentCount < trigger.getCount()) {
                trigger.setTriggered(false);
            }
        }
    }

    public void visit(ListCompletion trigger) {
        if  (!isFromOurCampaign(trigger, event)) {
            return;
        }

        if (event instanceof ListCompletionEvent) {
            ListCompletionEvent lce = (ListCompletionEvent) event;
            if (lce.getListId() != trigger.getListId())
                return;
            // Completion uses the same hysteresis: the flag clears below the percent and sets at
            // or above it.
            if(trigger.isTriggered() && lce.getPercent() < trigger.getPercent()){
                trigger.setTriggered(false);
            }
            else if (!trigger.isTriggered() && lce.getPercent() >= trigger.getPercent())
            {
                trigger.setTriggered(true);                
            }
        }
    }

    public void visit(CampaignOutOfNumbersTrigger trigger) {
        if(!isFromOurCampaign(trigger, event)) {
            return;
        }

        if(event instanceof CmpOutOfNumbersEvent) {
            // The flag mirrors the event's value both ways, so the trigger can clear again once
            // numbers come back.
            trigger.setTriggered(((CmpOutOfNumbersEvent)event).isOutOfNumbers());
        }
    }

    /**
     * Any event that is not a campaign event returns false, so campaign triggers never react to
     * timer events.
     */
    public static boolean isFromOurCampaign(CampaignTrigger trigger, Event event) {
        if (!(event instanceof CmpEvent)) {
            return false;
        }
        if (((CmpEvent) event).getCmpId() == trigger.getCampaignId()) {
            return true;
        }
        return false;
    }

    /**
     * Any earlier follow-up is cancelled without interruption before a new one replaces it, which
     * keeps at most one pending per trigger. The re-posted event is built with the campaign id and
     * the full minimum sleep time in milliseconds.
     */
    private void scheduleEvent(CampaignSleepingTrigger trigger, long timeout) {
        if (trigger.getScheduledEventRepeater() != null) {
            trigger.getScheduledEventRepeater().cancel(false);
        }
        EventRepeater eventRepeater = new EventRepeater(new NoCallsCreatedEvent(
                trigger.getCampaignId(), trigger.getMinSleepTime() * 1000L, false));
        trigger.setScheduledEventRepeater(ccs.getWorkflowManager().
                threadPool.schedule(eventRepeater, timeout, TimeUnit.MILLISECONDS));

    }

    /**
     * Runs on the workflow manager's pool and posts the captured event back to that manager
     * through the outer service reference.
     */
    private class EventRepeater implements Runnable {

        private final Event event;

        public EventRepeater(Event event) {
            this.event = event;
        }

        public void run() {
            ccs.getWorkflowManager().postEvent(event);

        }

    }

}
