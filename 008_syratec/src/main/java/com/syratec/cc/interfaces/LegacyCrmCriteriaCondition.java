/*
 * Holds one criterion made of a field name, an operator and a value, and tests a candidate string
 * against it in memory. The relational operators compare strings lexicographically and ignore
 * case. CONTAINS, STARTS_WITH and ENDS_WITH escape the stored value, add % wildcards and pass the
 * result to SqlLikeParser. LIKE passes the value on unchanged as the pattern. equals and hashCode
 * both use the same three fields.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.SqlUtil;
import com.syratec.util.CompareOperator;
import com.syratec.util.SqlLikeParser;

public class LegacyCrmCriteriaCondition {

    public String crmField;
    public CompareOperator operator; // values are in CompareOperator class
    public String value;

    public LegacyCrmCriteriaCondition() {
    }

    /**
     * Picks the operator from the value: any % or _ makes it LIKE, so "Sm%" becomes a pattern
     * while "Smith" becomes EQUALS. value must not be null here, since indexOf is called on it.
     */
    public LegacyCrmCriteriaCondition(String crmField, String value) {
        this.crmField = crmField;
        this.value = value;
        if (value.indexOf("%") == -1 && value.indexOf("_") == -1) {
            operator = CompareOperator.EQUALS;
        } else {
            operator = CompareOperator.LIKE;
        }
    }

    public LegacyCrmCriteriaCondition(String crmField, CompareOperator operator, String value) {
        this.crmField = crmField;
        this.operator = operator;
        this.value = value;
    }

    /**
     * operator must be set before this is called, since switching on null throws
     * NullPointerException; the no-arg constructor leaves it null.
     */
    public boolean matches(String instanceValue) {
        switch (operator) {
            case EQUALS:
                return value.equalsIgnoreCase(instanceValue);
            case NOT_EQUAL_TO:
                return !value.equalsIgnoreCase(instanceValue);
            // The stored value is on the left, so GREATER_THAN holds when the candidate sorts
            // after it. The order is lexicographic: for value "10" and candidate "9", '1' minus
            // '9' is negative, so "9" counts as greater.
            case GREATER_THAN:
                return value.compareToIgnoreCase(instanceValue) < 0;
            case GREATER_OR_EQUAL_THAN:
                return value.compareToIgnoreCase(instanceValue) <= 0;
            case LESS_THAN:
                return value.compareToIgnoreCase(instanceValue) > 0;
            case LESS_OR_EQUAL_THAN:
                return value.compareToIgnoreCase(instanceValue) >= 0;
            // Escaping first keeps any % or _ inside the stored value literal, so only the added %
            // signs act as wildcards.
            case CONTAINS:
                return SqlLikeParser.match(true, '%' + SqlUtil.escapeLikeSymbols(value) + '%', instanceValue);
            case STARTS_WITH:
                return SqlLikeParser.match(true, SqlUtil.escapeLikeSymbols(value) + '%', instanceValue);
            case ENDS_WITH:
                return SqlLikeParser.match(true, '%' + SqlUtil.escapeLikeSymbols(value), instanceValue);
            // Here the value is not escaped, so its own % and _ act as wildcards.
            case LIKE:
                return SqlLikeParser.match(true, value, instanceValue);
            default:
                return false;
        }
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((crmField == null) ? 0 : crmField.hashCode());
        result = PRIME * result + ((operator == null) ? 0 : operator.hashCode());
        result = PRIME * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    /**
     * Fields are compared case-sensitively, so conditions whose values differ only in case are
     * unequal, even though matches ignores case.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final LegacyCrmCriteriaCondition other = (LegacyCrmCriteriaCondition) obj;
        if (crmField == null) {
            if (other.crmField != null) {
                return false;
            }
        } else if (!crmField.equals(other.crmField)) {
            return false;
        }
        if (operator == null) {
            if (other.operator != null) {
                return false;
            }
        } else if (!operator.equals(other.operator)) {
            return false;
        }
        if (value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!value.equals(other.value)) {
            return false;
        }
        return true;
    }

    // same text as toString() but without the surrounding braces
    protected String toStringWithoutBraces() {
        // A null field, operator or value prints as the text null.
        StringBuilder sb = new StringBuilder();
        sb.append(crmField);
        sb.append(" ");
        sb.append(operator);
        sb.append(" \"");
        sb.append(value);
        sb.append("\"");
        return sb.toString();
    }

    @Override
    public String toString() {
        return '{' + toStringWithoutBraces() + '}';
    }
}
