/*
 * Holds two chart descriptions, one per named slot, with plain accessors and a toString that
 * prints both.
 */
package com.syratec.inf.report.server.charts.data;

public class ChartsContainer {

	/**
	 * Either slot may stay null; toString then prints null for it.
	 */
	private ChartDesc chartdiv1;

	private ChartDesc chartdiv2;

    public ChartDesc getChartdiv1() {
        return chartdiv1;
    }

    public void setChartdiv1(ChartDesc chartdiv1) {
        this.chartdiv1 = chartdiv1;
    }

    public ChartDesc getChartdiv2() {
        return chartdiv2;
    }

    public void setChartdiv2(ChartDesc chartdiv2) {
        this.chartdiv2 = chartdiv2;
    }

	@Override
	public String toString() {
		return "ChartsContainer [chartdiv1=" + chartdiv1 + ", chartdiv2=" + chartdiv2 + "]";
	}

}
