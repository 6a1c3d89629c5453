/*
 * Holds the settings of one report chart and is written to XML by JAXB straight from its fields,
 * and serialized by Java. Every field is fixed by the constructors except the legend flag, which
 * showLegend changes.
 */
package com.syratec.inf.report.interfaces;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The chart of a report: its kind, title, axis names and whether the legend is shown.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ChartProps implements Serializable {

	private static final long serialVersionUID = 1L;

	private ChartType type;
	private String chartName;
	private String axis1Name;
	private String axis2Name;
	private boolean legendShown;

	/**
	 * No-argument constructor for JAXB, which then fills the fields directly; it is
	 * package-private, so other code goes through the full constructor.
	 */
	ChartProps() {
	}

	public ChartProps(ChartType type, String chartName, String axis1Name, String axis2Name, boolean legendShown) {
		this.type = type;
		this.chartName = chartName;
		this.axis1Name = axis1Name;
		this.axis2Name = axis2Name;
		this.legendShown = legendShown;
	}

	/**
	 * Copies all five fields; the strings and the enum are immutable, so the copy does not change
	 * with the original.
	 */
	public ChartProps(ChartProps other) {
		this(other.type, other.chartName, other.axis1Name, other.axis2Name, other.legendShown);
	}

	public ChartType getType() {
		return type;
	}

	public String getChartName() {
		return chartName;
	}

	public String getAxis1Name() {
		return axis1Name;
	}

	public String getAxis2Name() {
		return axis2Name;
	}

	public boolean isLegendShown() {
		return legendShown;
	}

	public void showLegend(boolean show) {
		this.legendShown = show;
	}
}
