/*
 * Holds the ordered list of actions for a workflow item and serializes it to and from XML through
 * the XmlSerializable base, which gets the concrete action classes from getClassList. Two queries
 * walk the list. getObjectsInUse runs a private visitor that gathers the campaign, profile and
 * list ids the actions reference. isObjectInUse asks each action in turn whether it refers to a
 * given object. copy replaces the contents with another instance's actions.
 */
package com.syratec.cc.workflow;

import com.syratec.cc.interfaces.XmlSerializable;
import com.syratec.cc.objects.ObjectType;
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
import com.syratec.inf.interfaces.NamedValue;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.RemoveException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Actions extends XmlSerializable<Actions> {

    /**
     * XmlElementRef takes each element's name from its concrete class's root element, so the JAXB
     * context must know every action class.
     */
    @XmlElementRef
    protected List<Action> actions;

    @SuppressWarnings("unchecked")
    public Actions() {
        // Raw ArrayList, hence the unchecked suppression; the list starts empty.
        actions = new ArrayList();
    }

    public void setActions(List<Action> actions) {
        // Copies into a new list, so later changes to the caller's list do not reach this one; the
        // action objects themselves are shared.
        this.actions = new ArrayList<Action>(actions);
    }

    public void addAction(Action act) {
        actions.add(act);
    }

    public void removeAction(Action act) {
        actions.remove(act);
    }

    /**
     * Returns the live list, so callers that modify it change this instance.
     */
    public List<Action> getActions() {
        return actions;
    }

    /**
     * A fresh visitor per call, so ids from earlier calls never leak into the result.
     */
    public Collection<Pair<ObjectType, Long>> getObjectsInUse() {
        ActionsObjectsCollectorVisitor visitor = new ActionsObjectsCollectorVisitor();
        for (Action action : actions) {
            action.accept(visitor);
        }
        return visitor.getObjectsInUse();
    }

    /**
     * Static, so it needs no enclosing Actions; popup, email and prioritization-settings actions
     * reference no tracked object and add nothing.
     */
    private static class ActionsObjectsCollectorVisitor extends ObjectsCollectorVisitor implements ActionVisitor<RuntimeException> {

        @Override
        public void visit(StartCampaignAction action) {
            addObject(ObjectType.CAMPAIGN, action.getCampaignId());
        }

        @Override
        public void visit(StopCampaignAction action) {
            addObject(ObjectType.CAMPAIGN, action.getCampaignId());
        }

        /**
         * Contributes two entries: the campaign and the profile it switches to.
         */
        @Override
        public void visit(ChangeActiveProfileAction action) {
            addObject(ObjectType.CAMPAIGN, action.getCampaignId());
            addObject(ObjectType.PROFILE, action.getProfileId());
        }

        @Override
        public void visit(ResetDialPositionAction action) {
            addObject(ObjectType.CAMPAIGN, action.getCampaignId());
        }

        @Override
        public void visit(ChangeListPriorityAction action) {
            addObject(ObjectType.CAMPAIGN, action.getCampaignId());
            addObject(ObjectType.LIST, action.getListId());
        }

        @Override
        public void visit(ChangeListRatio action) {
            addObject(ObjectType.CAMPAIGN, action.getCampaignId());
            addObject(ObjectType.LIST, action.getListId());
        }

        @Override
        public void visit(PopupNotification action) {
        }

        @Override
        public void visit(SendEmail action) {
        }

        @Override
        public void visit(ChangeCampaignDialingPriorityAction action) {
            addObject(ObjectType.CAMPAIGN, action.getCampaignId());
        }

        @Override
        public void visit(ChangeCampaignDialingRatioAction action) {
            addObject(ObjectType.CAMPAIGN, action.getCampaignId());
        }

        @Override
        public void visit(ChangeCampaignPrioritizationSettingsAction action) {
        }

    }

    @Override
    protected void copy(Actions from) throws Exception {
        // Clears first so the result mirrors the source exactly; the action objects are shared
        // with the source, not cloned.
        actions.clear();
        actions.addAll(from.getActions());
    }

    @Override
    protected Class[] getClassList() {
        // Lists Actions itself plus the eleven action classes the visitors cover; a new action
        // type belongs both here and in each ActionVisitor implementation.
        return new Class[]{
                    Actions.class,
                    StartCampaignAction.class,
                    StopCampaignAction.class,
                    ChangeActiveProfileAction.class,
                    ChangeListPriorityAction.class,
                    ResetDialPositionAction.class,
                    ChangeListRatio.class,
                    PopupNotification.class,
                    SendEmail.class,
                    ChangeCampaignDialingPriorityAction.class,
                    ChangeCampaignDialingRatioAction.class,
                    ChangeCampaignPrioritizationSettingsAction.class
                };
    }

    /**
     * Stops at the first action that reports the object in use; a RemoveException from any action
     * propagates unchanged, and an empty list yields false.
     */
    boolean isObjectInUse(NamedValue object) throws RemoveException {
        for (Action action : actions) {
            if (action.isObjectInUse(object)) {
                return true;
            }
        }
        return false;
    }
}
