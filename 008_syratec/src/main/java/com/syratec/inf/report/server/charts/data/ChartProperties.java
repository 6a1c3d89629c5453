/*
 * Holds the settings of one chart as plain mutable properties with no checks, so each getter
 * returns exactly what the matching setter stored.
 */
package com.syratec.inf.report.server.charts.data;

import java.util.Map;

public class ChartProperties {

	private String comparisonAttribute;

	/**
	 * This is a Boolean wrapper, as is showLegend, so it can be null and an unset flag stays
	 * distinct from false; a caller that unboxes it must handle null.
	 */
	private Boolean percentage;

	/**
	 * Free-form string key/value settings; the setter stores the caller's map itself, so later
	 * changes made through that map show up here.
	 */
	private Map<String, String> advanced;

	private String chartHeader;

	private String chartTitle;

	private String attribute;

	private String metrics;

	private String groupBy;

	private Boolean showLegend;

	public String getComparisonAttribute() {
		return comparisonAttribute;
	}

	public void setComparisonAttribute(String comparisonAttribute) {
		this.comparisonAttribute = comparisonAttribute;
	}

	public Boolean getPercentage() {
		return percentage;
	}

	public void setPercentage(Boolean percentage) {
		this.percentage = percentage;
	}

	public Map<String, String> getAdvanced() {
		return advanced;
	}

	public void setAdvanced(Map<String, String> advanced) {
		this.advanced = advanced;
	}

	public String getChartHeader() {
		return chartHeader;
	}

	public void setChartHeader(String chartHeader) {
		this.chartHeader = chartHeader;
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getMetrics() {
		return metrics;
	}

	public void setMetrics(String metrics) {
		this.metrics = metrics;
	}

	public String getGroupBy() {
		return groupBy;
	}

	public void setGroupBy(String groupBy) {
		this.groupBy = groupBy;
	}

	public Boolean getShowLegend() {
		return showLegend;
	}

	public void setShowLegend(Boolean showLegend) {
		this.showLegend = showLegend;
	}

	@Override
	public String toString() {
		// Null fields print as the word null, and the advanced map prints through its own
		// toString.
		return "ChartProperties [comparisonAttribute=" + comparisonAttribute + ", percentage=" + percentage
				+ ", advanced=" + advanced + ", chartHeader=" + chartHeader + ", chartTitle=" + chartTitle
				+ ", attribute=" + attribute + ", metrics=" + metrics + ", groupBy=" + groupBy + ", showLegend="
				+ showLegend + "]";
	}

}
