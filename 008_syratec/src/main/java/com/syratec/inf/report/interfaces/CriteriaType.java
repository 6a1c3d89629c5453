package com.syratec.inf.report.interfaces;

/**
 * How a report criterion is entered: picked from a list of values, typed as a string, as a time
 * period or as a yes/no choice.
 */
public enum CriteriaType {
	VALUE_LIST,
	STRING,
	TIME_PERIOD,
	BOOLEAN
}
