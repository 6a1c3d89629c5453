package com.syratec.inf.report.interfaces;

/**
 * Kinds of reports a field or data source may serve.
 */
public enum ReportKinds {
	/**
	 * Code that switches on these kinds must handle any kind added here.
	 */
	NORMAL,
	SUMMARY,
	PIVOT,
	CHART,
	COMPOUND
}
