/*
 * Holds an IfElse module's conditions and the way they are joined, and checks them. validate runs
 * the superclass checks, rejects an empty list, and for CUSTOM grouping requires a non-blank
 * expression that BooleanExpressionParser accepts for the number of conditions; then each variable
 * from getVariablesInUse must exist in the owner. getVariablesInUse collects the variable operands
 * on both sides of each condition, which is how the final validation step learns what to look up.
 */
package com.syratec.ivr.modules.data;

import com.syratec.expression.ConditionGrouping;
import com.syratec.ivr.common.Condition;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.util.BooleanExpressionParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings of an IfElse module: the conditions, and how they are joined (all, any, or a custom
 * expression over their numbers, e.g. "1 AND (2 OR 3)").
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class IfElseModuleData extends ModuleData {

    private static final long serialVersionUID = 1L;

    /**
     * XmlElementWrapper puts the condition elements inside one enclosing element in the XML.
     */
    @XmlElementWrapper
    private List<Condition> conditions = new ArrayList<Condition>();

    private ConditionGrouping conditionGrouping;

    private String customCondition;

    public IfElseModuleData() {
    }

    public IfElseModuleData(IfElseModuleData other) {
        super(other);
        // The copy gets a new list, but the Condition objects in it are the source's, so editing a
        // condition through one module changes it in both.
        this.conditions = new ArrayList<Condition>(other.conditions);
        this.conditionGrouping = other.conditionGrouping;
        this.customCondition = other.customCondition;
    }

    /**
     * Returns the live list, so callers that add or remove conditions change this module's data
     * directly.
     */
    public List<Condition> getConditions() {
        return conditions;
    }

    public ConditionGrouping getConditionGrouping() {
        return conditionGrouping;
    }

    public String getCustomCondition() {
        return customCondition;
    }

    /**
     * At least one condition is needed; a custom expression must parse and name only conditions
     * that exist; every variable compared must exist.
     */
    @Override
    public void validate(IVRScript owner) throws ModuleDataException {
        super.validate(owner);
        if (conditions == null || conditions.isEmpty()) {
            throw new NoConditionsException();
        }
        // The expression is checked only for CUSTOM; under any other grouping customCondition is
        // not looked at, whatever it holds.
        if (conditionGrouping == ConditionGrouping.CUSTOM) {
            // Blank text fails before parsing; e.g. "  " trims to empty and is rejected.
            if (customCondition == null || customCondition.trim().isEmpty()) {
                throw new InvalidCustomConditionException(customCondition);
            }
            try {
                // The condition count is passed so the parser can check the numbers the expression
                // names against it; with three conditions, "1 AND (2 OR 3)" names numbers 1 to 3.
                if (!new BooleanExpressionParser(customCondition).checkPlaceHolders(conditions.size())) {
                    throw new InvalidCustomConditionException(customCondition);
                }
            } catch (IllegalArgumentException e) {
                throw new InvalidCustomConditionException(customCondition);
            }
        }
        if (owner != null) {
            for (String varName : getVariablesInUse()) {
                if (!owner.hasVariable(varName)) {
                    throw new VariableDoesNotExistException(varName);
                }
            }
        }
    }

    @Override
    public Collection<String> getVariablesInUse() {
        Collection<String> result = new ArrayList<String>(getVariablesInPrompts());
        // Each condition adds up to two names and duplicates are kept, e.g. a condition comparing
        // "x" with "x" adds "x" twice.
        for (Condition c : conditions) {
            if (c.leftOperand != null && c.leftOperand.isVariableSelected() && c.leftOperand.getVariableName() != null) {
                result.add(c.leftOperand.getVariableName());
            }
            if (c.rightOperand != null && c.rightOperand.isVariableSelected() && c.rightOperand.getVariableName() != null) {
                result.add(c.rightOperand.getVariableName());
            }
        }
        return result;
    }

    public static class NoConditionsException extends ModuleDataException {
        private static final long serialVersionUID = 1L;
    }

    public static class InvalidCustomConditionException extends ModuleDataException {
        private static final long serialVersionUID = 1L;

        /**
         * The message carries the rejected text, which may be null.
         */
        public InvalidCustomConditionException(String condition) {
            super("Invalid condition expression: " + condition);
        }
    }

    @Override
    public String toString() {
        return "conditions=" + conditions + " grouping=" + conditionGrouping + " custom=" + customCondition;
    }
}
