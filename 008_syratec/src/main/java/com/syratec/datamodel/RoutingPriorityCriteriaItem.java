/*
 * Builds one SQL condition of the form field, operator, value for a routing priority search.
 */
package com.syratec.datamodel;

import com.syratec.inf.SqlUtil;

public class RoutingPriorityCriteriaItem {
	private final String fieldName;
	private final Object value;
	private final boolean canHaveWildcard;

	RoutingPriorityCriteriaItem(String aFieldName, Object aValue) {
		this.fieldName = aFieldName;
		this.value = aValue;
		this.canHaveWildcard = false;
	}

	RoutingPriorityCriteriaItem(String aFieldName, Object aValue, boolean canHaveWildcard) {
		this.fieldName = aFieldName;
		this.value = aValue;
		this.canHaveWildcard = canHaveWildcard;
	}

	private String getOperator() {
		if (isLikeOperator())
			return " LIKE ";
		else
			return " = ";
	}
	
	/**
	 * LIKE is chosen only when wildcards are allowed and the value is a String containing % or _.
	 * For example, o.source with 12% and canHaveWildcard true gives LIKE, while the same value
	 * with false gives =.
	 */
	private boolean isLikeOperator() {
		return canHaveWildcard 
				&& value instanceof String
				&& (((String) value).contains("%") || ((String) value).contains("_"));
	}
	
	/**
	 * Strings are quoted by SqlUtil with the LIKE flag passed in; other values are appended
	 * through their toString.
	 */
	private Object getValue() {
		if (value instanceof String)
			return SqlUtil.quoteSQLString(value.toString(), isLikeOperator());
		else
			return value;
	}

	public String getCondition() {
		return new StringBuilder(fieldName).append(getOperator()).append(getValue()).toString();
	}

	@Override
	public String toString() {
		return "RoutingPriorityCriteriaItem [fieldName=" + fieldName + ", value="+ value + ", canHaveWildcard=" + canHaveWildcard + "]";
	}
}
