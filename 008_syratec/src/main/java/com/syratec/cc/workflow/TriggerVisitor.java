/*
 * Declares one visit overload per concrete trigger class. Each trigger's accept passes itself, so
 * Java picks the overload from the trigger's own static type, and an implementation gets typed
 * access without casts. A new trigger class needs a new overload here.
 */
package com.syratec.cc.workflow;

import com.syratec.cc.workflow.triggers.CampaignOutOfNumbersTrigger;
import com.syratec.cc.workflow.triggers.CampaignSleepingTrigger;
import com.syratec.cc.workflow.triggers.CampaignStoppedTrigger;
import com.syratec.cc.workflow.triggers.DateAndTimeTrigger;
import com.syratec.cc.workflow.triggers.DispoCountTrigger;
import com.syratec.cc.workflow.triggers.ListCompletion;
import com.syratec.cc.workflow.triggers.TimeTrigger;

/**
 * One operation over every kind of trigger.
 */
public interface TriggerVisitor {

    void visit(CampaignSleepingTrigger trigger);

    void visit(CampaignStoppedTrigger trigger);

    void visit(TimeTrigger trigger);

    void visit(DateAndTimeTrigger trigger);

    void visit(DispoCountTrigger trigger);

    void visit(ListCompletion trigger);

    void visit(CampaignOutOfNumbersTrigger trigger);
}
