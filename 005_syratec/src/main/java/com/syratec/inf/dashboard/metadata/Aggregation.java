package com.syratec.inf.dashboard.metadata;

/**
 * How a statistics field is combined when rows are grouped.
 */
public enum Aggregation {
	NONE("None"),
	COUNT("Count"),
	SUM("Sum"),
	AVG("Average"),
	MAX("Maximum");

	/**
	 * Text shown to users, which differs from the constant name, e.g. AVG shows as "Average".
	 */
	private final String displayName;

	private Aggregation(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
