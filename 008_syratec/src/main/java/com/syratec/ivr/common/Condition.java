package com.syratec.ivr.common;

import com.syratec.expression.ConditionOperand;
import com.syratec.ivr.variables.ValueHolder;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One comparison of an IfElse or Case module: a left operand, a comparison, a right operand and the
 * operand (AND/OR) that joins it to the next condition of the list (null for the last one).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class Condition implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum ComparisonType {
        EQUALS,
        LESS_THAN,
        MORE_THAN,
        LIKE,
        REGEXP,
        IS_NULL,
    }

    public ValueHolder leftOperand;
    public ComparisonType comparisonType;
    public ValueHolder rightOperand;
    public ConditionOperand conditionOperand;

    public Condition() {
    }

    public Condition(ValueHolder leftOperand, ComparisonType comparisonType, ValueHolder rightOperand,
            ConditionOperand conditionOperand) {
        this.leftOperand = leftOperand;
        this.comparisonType = comparisonType;
        this.rightOperand = rightOperand;
        this.conditionOperand = conditionOperand;
    }

    @Override
    public String toString() {
        return "Condition{" + leftOperand + " " + comparisonType + " " + rightOperand
                + (conditionOperand == null ? "" : " " + conditionOperand) + "}";
    }
}
