/*
 * Turns one field/value pair into a SQL condition string such as "o.id = 5", using LIKE instead of
 * = when wildcards are allowed and the string value holds % or _. String values are passed to
 * SqlUtil.quoteSQLString together with that LIKE decision, and other values are appended by their
 * string form.
 */
package com.syratec.datamodel;

import com.syratec.inf.SqlUtil;

public class AnalyticsCriteriaItem {
    private final String fieldName;
    private final Object value;
    private final boolean canHaveWildcard;
    
    AnalyticsCriteriaItem(String fieldName, Object value) {
        this.fieldName = fieldName;
        this.value = value;
        this.canHaveWildcard = false;
    }
    
    AnalyticsCriteriaItem(String fieldName, Object value, boolean canHaveWildcard) {
        this.fieldName = fieldName;
        this.value = value;
        this.canHaveWildcard = canHaveWildcard;
    }

    private String getOperator() {
        if(isLikeOperator()) {
            return " LIKE "; 
        }
        return " = ";
    }

    /**
     * True only when the item allows wildcards and its value is a String containing % or _. For
     * example, "abc%" with the flag set gives LIKE, while the same value without the flag gives =.
     */
    private boolean isLikeOperator() {
        return canHaveWildcard && value instanceof String &&
                (((String)value).contains("%") || ((String)value).contains("_"));
    }
    
    private Object getValue() {
        if(value instanceof String) {
            return SqlUtil.quoteSQLString(value.toString(), isLikeOperator());
        }
        return value;
    }
    
    public String getCondition() {
        return new StringBuilder(fieldName).append(getOperator()).append(getValue()).toString();
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AnalyticsCriteriaItem [fieldName=");
        builder.append(fieldName);
        builder.append(", value=");
        builder.append(value);
        builder.append(", canHaveWildcard=");
        builder.append(canHaveWildcard);
        builder.append("]");
        return builder.toString();
    }

}
