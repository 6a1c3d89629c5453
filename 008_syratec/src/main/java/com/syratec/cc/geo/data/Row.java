package com.syratec.cc.geo.data;

import java.util.Collection;

public interface Row {
	void update(String columnName, String value);

	/**
	 * Null is returned by getField for a field that is not in the row.
	 */
	String ABSENT_VALUE = null;
	/**
	 * @return field value or ABSENT_VALUE if field not in row
	 */
	String getField(String columnName);

	Collection<String> columns();

	/**
	 * Rows are copied before being re-emitted with a changed field, so the original is never
	 * mutated here.
	 */
	boolean isConsistent();

	Row copy();
}
