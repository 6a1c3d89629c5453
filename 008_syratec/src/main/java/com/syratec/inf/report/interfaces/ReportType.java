package com.syratec.inf.report.interfaces;

/**
 * Standard reports come with the product; custom reports are made by users.
 */
public enum ReportType {
	/**
	 * The constant names are in mixed case, so name() and valueOf() use exactly these spellings.
	 */
	StandardReport,
	CustomReport
}
