/*
 * Keeps one filter condition as three public fields, left database alias, operator and right
 * constant, which equality, hashing and the text form all use in that order.
 */
package com.syratec.cc.interfaces;

import com.syratec.util.CompareOperator;

import java.io.Serializable;

/**
 * One condition of a contact filter: a database operand compared with a constant.
 */
public class CrmCriteriaCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Public and non-final, so any holder can change them; doing so while the condition is stored
     * as a hash key changes its hash.
     */
    public QueryDbAlias leftValue;
    public CompareOperator operator;
    public QueryConstant rightValue;

    /**
     * For XML binding.
     */
    protected CrmCriteriaCondition() {
    }

    public CrmCriteriaCondition(QueryDbAlias leftValue, CompareOperator operator, QueryConstant rightValue) {
        this.leftValue = leftValue;
        this.operator = operator;
        this.rightValue = rightValue;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((leftValue == null) ? 0 : leftValue.hashCode());
        result = prime * result + ((operator == null) ? 0 : operator.hashCode());
        result = prime * result + ((rightValue == null) ? 0 : rightValue.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // The getClass comparison means an instance of a subclass never equals a plain condition,
        // even when the fields match.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final CrmCriteriaCondition other = (CrmCriteriaCondition) obj;
        return (leftValue == null ? other.leftValue == null : leftValue.equals(other.leftValue))
                && operator == other.operator
                && (rightValue == null ? other.rightValue == null : rightValue.equals(other.rightValue));
    }

    @Override
    public String toString() {
        // Prints as {alias operator constant}, with null in place of any missing part.
        return "{" + leftValue + " " + operator + " " + rightValue + "}";
    }
}
