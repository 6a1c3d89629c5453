/*
 * Comparisons a filter condition can use; each constant carries SQL text, a short label and a
 * sentence phrase.
 */
package com.syratec.inf.report.interfaces;

/**
 * Comparison of a report filter condition, with its SQL operator.
 */
public enum WhereConditionType {
	EQ("=", "Equal", "is equal to"),
	NE("<>", "Not equal", "is not equal to"),
	LT("<", "Less", "is less than"),
	LE("<=", "Less or equal", "is less than or equal to"),
	GT(">", "Greater", "is greater than"),
	GE(">=", "Greater or equal", "is greater than or equal to"),
	LIKE("LIKE", "Like", "is like"),
	NOT_LIKE("NOT LIKE", "Not like", "is not like"),
	IN("IN", "In", "is"),
	NOT_IN("NOT IN", "Not in", "is not"),
	BETWEEN("BETWEEN", "Between", "is between");

	/**
	 * Written between the field and its value(s). WhereCondition adds the parentheses around IN
	 * and NOT_IN lists itself and writes BETWEEN's " AND " part itself.
	 */
	private final String sqlOperator;
	private final String displayName;
	/**
	 * Phrase for reading a condition as a sentence; IN and NOT_IN read as "is" and "is not" over a
	 * list of options.
	 */
	private final String description;

	private WhereConditionType(String sqlOperator, String displayName, String description) {
		this.sqlOperator = sqlOperator;
		this.displayName = displayName;
		this.description = description;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDescription() {
		return description;
	}

	public String getSqlOperator() {
		return sqlOperator;
	}
}
