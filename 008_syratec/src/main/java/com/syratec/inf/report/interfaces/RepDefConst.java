package com.syratec.inf.report.interfaces;

/**
 * Marker values of report definitions. NULL is the "&lt;Not Defined&gt;" item of a value list: a
 * filter holding it selects rows where the field has no value. Its Long form is a cached box
 * (Long.valueOf(-100)), so it may be told apart by identity too.
 */
public enum RepDefConst {
	NULL(Long.valueOf(-100L), "<Not Defined>");

	private final Long longValue;
	private final String stringValue;

	private RepDefConst(Long longValue, String stringValue) {
		this.longValue = longValue;
		this.stringValue = stringValue;
	}

	/** The marker in the given type (Long, Integer or String). */
	@SuppressWarnings("unchecked")
	public <T> T of(Class<T> type) {
		// Returns the cached Long itself, so identity comparison holds.
		if (type == Long.class)
			return (T) longValue;
		// Integer.valueOf(-100) lies in the guaranteed cache range -128..127, so it is the same
		// object on each call.
		if (type == Integer.class)
			return (T) Integer.valueOf(longValue.intValue());
		if (type == String.class)
			return (T) stringValue;
		// Any other type throws rather than returning null.
		throw new IllegalArgumentException("No " + name() + " value of " + type);
	}
}
