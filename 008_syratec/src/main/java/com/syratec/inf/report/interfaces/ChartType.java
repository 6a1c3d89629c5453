package com.syratec.inf.report.interfaces;

/**
 * Time series charts of a report, by day or by hour.
 */
public enum ChartType {
	/**
	 * Stored forms such as JAXB write constants by name, so renaming one changes stored charts.
	 */
	DaySeriesChart,
	HourSeriesChart
}
