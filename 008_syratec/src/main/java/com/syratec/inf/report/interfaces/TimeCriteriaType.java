package com.syratec.inf.report.interfaces;

/**
 * How the time range of a report is given: as fixed dates, or relative to the day the report runs.
 */
public enum TimeCriteriaType {
	/**
	 * Only TODAY and YESTERDAY are recomputed by TimeCriteria.updateRange; SPECIFIED keeps its
	 * given range.
	 */
	SPECIFIED,
	TODAY,
	YESTERDAY
}
