/*
 * Declares one visit overload for each concrete action type, eleven in all, and Action.accept
 * passes a visitor to these overloads. The type parameter E lets an implementation throw its own
 * checked exception, which reaches the caller through accept because accept also declares throws
 * E. A new action type needs a new overload here, and the compiler then requires every
 * implementation to handle that type.
 */
package com.syratec.cc.workflow;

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
 * One operation over every kind of action.
 *
 * @param <E> what the visits may throw
 */
public interface ActionVisitor<E extends Exception> {

    void visit(StartCampaignAction action) throws E;

    void visit(StopCampaignAction action) throws E;

    void visit(ChangeActiveProfileAction action) throws E;

    void visit(ResetDialPositionAction action) throws E;

    void visit(ChangeListPriorityAction action) throws E;

    void visit(ChangeListRatio action) throws E;

    void visit(PopupNotification action) throws E;

    void visit(SendEmail action) throws E;

    void visit(ChangeCampaignDialingPriorityAction action) throws E;

    void visit(ChangeCampaignDialingRatioAction action) throws E;

    void visit(ChangeCampaignPrioritizationSettingsAction action) throws E;
}
