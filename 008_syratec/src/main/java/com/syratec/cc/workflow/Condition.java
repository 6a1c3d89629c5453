/*
 * Models a workflow condition: a list of triggers combined by a grouping type and a grouping
 * expression, persisted through the XmlSerializable base with the trigger classes from
 * getClassList. setParams checks CUSTOM expressions before replacing state, and copy goes through
 * it. evaluate reads each trigger's state in list order, passes the boolean array to a
 * BooleanExpressionParser built from the grouping expression, and caches the outcome in the
 * triggered field. equals compares triggers as sets for matching non-CUSTOM groupings and as
 * ordered lists otherwise, and a nested visitor gathers the object ids the triggers reference.
 */
package com.syratec.cc.workflow;

import com.syratec.cc.interfaces.XmlSerializable;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.workflow.triggers.CampaignOutOfNumbersTrigger;
import com.syratec.cc.workflow.triggers.CampaignSleepingTrigger;
import com.syratec.cc.workflow.triggers.CampaignStoppedTrigger;
import com.syratec.cc.workflow.triggers.DateAndTimeTrigger;
import com.syratec.cc.workflow.triggers.DispoCountTrigger;
import com.syratec.cc.workflow.triggers.ListCompletion;
import com.syratec.cc.workflow.triggers.TimeTrigger;
import com.syratec.expression.ConditionGrouping;
import com.syratec.expression.ConditionParser;
import com.syratec.expression.ExpressionException;
import com.syratec.inf.interfaces.NamedValue;
import com.syratec.util.BooleanExpressionParser;
import com.syratec.util.FieldAppender;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.RemoveException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Condition extends XmlSerializable<Condition> {

    /**
     * Inner, non-static class, so instances need an enclosing Condition; time-based triggers
     * reference no object and add nothing.
     */
    public class ConditionObjectsCollectorVisitor extends ObjectsCollectorVisitor implements TriggerVisitor {

        @Override
        public void visit(CampaignSleepingTrigger trigger) {
            addObject(ObjectType.CAMPAIGN, trigger.getCampaignId());
        }

        @Override
        public void visit(CampaignStoppedTrigger trigger) {
            addObject(ObjectType.CAMPAIGN, trigger.getCampaignId());
        }

        @Override
        public void visit(TimeTrigger trigger) {
        }

        @Override
        public void visit(DateAndTimeTrigger trigger) {
        }

        @Override
        public void visit(DispoCountTrigger trigger) {
            addObject(ObjectType.DISPOSITION, trigger.getDispoId());
        }

        @Override
        public void visit(ListCompletion trigger) {
            addObject(ObjectType.LIST, trigger.getListId());
        }

        @Override
        public void visit(CampaignOutOfNumbersTrigger trigger) {
            addObject(ObjectType.CAMPAIGN, trigger.getCampaignId());
        }
    }

    /**
     * Defaults to ALL; only CUSTOM causes setParams to check the expression.
     */
    @XmlAttribute
    protected ConditionGrouping groupingType;
    @XmlAttribute
    protected String groupingExpression;
    @XmlElementRef
    protected List<Trigger> triggers;
    /**
     * Result of the last evaluate call, also persisted and copied, so isTriggered reflects that
     * call rather than the triggers' current state.
     */
    @XmlAttribute
    protected boolean triggered;

    public Condition() {
        groupingType = ConditionGrouping.ALL;
        groupingExpression = "";
        triggers = new ArrayList<Trigger>();
    }

    public String getGroupingExpression() {
        return groupingExpression;
    }

    public ConditionGrouping getGroupingType() {
        return groupingType;
    }

    public List<Trigger> getTriggers() {
        return triggers;
    }

    /**
     * The check runs before any field changes, so a rejected CUSTOM expression leaves the
     * condition untouched, with the ExpressionException kept as the cause; non-CUSTOM groupings
     * are stored without checking the expression.
     */
    public void setParams(List<Trigger> triggers, ConditionGrouping conditionGrouping, String groupingExpression) throws IllegalArgumentException {
        if (conditionGrouping.equals(ConditionGrouping.CUSTOM)) {
            try {
                ConditionParser.checkExpression(conditionGrouping, groupingExpression, triggers.size());
            } catch (ExpressionException e) {
                throw new IllegalArgumentException("Incorrect custom grouping expression", e);
            }
        }
        // Clears and refills the existing list instead of replacing it, so references obtained
        // from getTriggers stay valid.
        this.triggers.clear();
        this.triggers.addAll(triggers);
        this.groupingType = conditionGrouping;
        this.groupingExpression = groupingExpression;
    }

    /**
     * Evaluates the triggers using the grouping expression
     *
     * @return the evaluated triggered state
     */
    public boolean evaluate() throws Exception {
        // Index i holds the state of trigger i, so the parser sees the states only in list order;
        // an exception from a trigger or the parser propagates before triggered is assigned.
        boolean[] triggerValues = new boolean[triggers.size()];
        for (int idx = 0; idx < triggers.size(); idx++) {
            triggerValues[idx] = triggers.get(idx).isTriggered();
        }

        BooleanExpressionParser parser = new BooleanExpressionParser(groupingExpression);
        // Only groupingExpression is used here; groupingType is not consulted.
        triggered = parser.execute(triggerValues);

        return triggered;
    }

    /**
     * @return the triggered
     */
    public boolean isTriggered() {
        return triggered;
    }

    /**
     * Return true if the given object is equal to the current object. If both
     * have the same non-CUSTOM grouping type, the sets of triggers are compared
     * regardless of their order.
     *
     * Otherwise the grouping expressions and the sequences of triggers are
     * compared.
     *
     * @param obj The condition object to be compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Condition)) {
            return false;
        }
        Condition other = (Condition) obj;

        // Ordered path, taken when the grouping types differ or both are CUSTOM: the expressions
        // and the trigger lists, element by element, must match.
        if (this.groupingType != other.groupingType || this.groupingType == ConditionGrouping.CUSTOM) {
            // custom conditions should be compared in more details

            if (!this.groupingExpression.equals(other.groupingExpression)) {
                return false;
            }

            if (!this.triggers.equals(other.triggers)) {
                return false;
            }
        } else {
            // Same non-CUSTOM grouping: triggers are compared as sets through their equals and
            // hashCode, so order and repeats are ignored, e.g. [A, B] equals [B, A, A];
            // expressions are not compared on this path.
            Set<Trigger> uniqTriggers = new HashSet<Trigger>();
            uniqTriggers.addAll(this.triggers);
            Set<Trigger> uniqOtherTriggers = new HashSet<Trigger>();
            uniqOtherTriggers.addAll(other.triggers);
            if (!uniqTriggers.equals(uniqOtherTriggers)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString() {
        return FieldAppender.objectToString(this);
    }

    /**
     * A fresh visitor per call; triggers are visited in list order.
     */
    public Collection<Pair<ObjectType, Long>> getObjectsInUse() {
        ConditionObjectsCollectorVisitor visitor = new ConditionObjectsCollectorVisitor();
        for (Trigger trigger : triggers) {
            trigger.accept(visitor);
        }
        return visitor.getObjectsInUse();
    }

    @Override
    protected void copy(Condition from) throws Exception {
        // Goes through setParams, so a source with an invalid CUSTOM expression makes copy throw
        // IllegalArgumentException; triggered is copied afterwards because setParams leaves it
        // alone.
        setParams(from.triggers, from.groupingType, from.groupingExpression);
        this.triggered = from.triggered;
    }

    @Override
    protected Class[] getClassList() {
        // Condition plus the seven trigger classes the nested visitor handles, for the
        // XmlSerializable base.
        return new Class[]{
                    Condition.class,
                    CampaignSleepingTrigger.class,
                    CampaignStoppedTrigger.class,
                    DateAndTimeTrigger.class,
                    TimeTrigger.class,
                    DispoCountTrigger.class,
                    ListCompletion.class,
                    CampaignOutOfNumbersTrigger.class};
    }

    /**
     * Returns on the first trigger that reports use; a RemoveException from a trigger propagates,
     * and an empty trigger list yields false.
     */
    boolean isObjectInUse(NamedValue object) throws RemoveException {
        for (Trigger trigger : triggers) {
            if (trigger.isObjectInUse(object)) {
                return true;
            }
        }
        return false;
    }
}
