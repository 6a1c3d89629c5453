package com.syratec.inf.report.interfaces;

/**
 * Priority of a report run in the execution queue.
 */
public enum ReportPriorityType {
	/**
	 * Declared from lowest to highest; a run given no priority gets LOW.
	 */
	LOW,
	MEDIUM,
	HIGH
}
