package com.syratec.inf.report.interfaces;

/**
 * Stages a report run goes through, from the queue to its result.
 */
public enum ReportExecutionStages {
	/**
	 * READY, ERROR, CANCELLED and CLOSED end a run, and canBeRemoved lists exactly these.
	 */
	IN_QUEUE,
	UPDATING_LIST,
	RUNNING_QUERY,
	FORMATTING,
	READY,
	ERROR,
	CANCELLED,
	CLOSED
}
