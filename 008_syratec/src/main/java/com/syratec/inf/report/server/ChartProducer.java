/*
 * Builds a JFreeChart time-series line chart from report rows held in a RepDataStorage, using the
 * chart kind, titles and legend setting from ChartProps. createChart asks createDataset for its
 * data. For day and hour charts that data comes from createTimeSeriesDataSet, which sorts the
 * report fields into one date field, one numeric field and one or two grouping fields, then turns
 * runs of rows into series with zero-filled gaps. createChart then sets tick units for both axes,
 * point shapes, colours and a gradient background whose two colours come from overridable methods.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.ChartProps;
import com.syratec.inf.report.interfaces.ChartType;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportException;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeTableXYDataset;
import org.jfree.data.xy.XYDataset;

public class ChartProducer {
	ChartProps props;
	RepDataStorage data;
	public ChartProducer(ChartProps props, RepDataStorage data)
	{
		this.props = props;
		this.data = data;
	}
	
	/**
	 * Field roles come from types only: DATE or DATE_HOUR is the time axis, INTEGER, DOUBLE, LONG
	 * or DURATION is the value, and anything else groups rows into series. A second date or
	 * numeric field, a third grouping field, or a missing role raises a ReportException.
	 * createDataset calls this only for day and hour charts, the two types that set the period
	 * class below.
	 */
	protected XYDataset createTimeSeriesDataSet() throws ReportException
	{
		try {
		TimeSeriesCollection result = new TimeSeriesCollection();
		TimeSeries series = null;
		Object[] row = null;
		// find fields
		RepFieldDefImpl[] defs = data.getFieldDefs();
		int dataField = -1;
		int themeField1 = -1;
		int themeField2 = -1;
		int dateField = -1;
		for (int i = 0; i < defs.length; ++i)
		{
			if (defs[i].getType() == RepFieldType.DATE || defs[i].getType() == RepFieldType.DATE_HOUR)
			{
				if (dateField!= -1)
				{
					throw new ReportException("Only one date/time field is allowed for chart",data.getContext().getLocalizer().getValue(ReportKeys.ERROR_ONE_DATE_TIME_FIELD_FOR_CHART));
				}
				dateField = i;
			}
			else if (defs[i].getType() == RepFieldType.INTEGER || defs[i].getType() == RepFieldType.DOUBLE || defs[i].getType() == RepFieldType.LONG || defs[i].getType() == RepFieldType.DURATION)
			{
				if (dataField != -1)
				{
					throw new ReportException("Only one data field is allowed for chart",data.getContext().getLocalizer().getValue(ReportKeys.ERROR_ONE_DATA_FIELD_FOR_CHART));
				}
				dataField = i;
			}
			else
			{
				if (themeField1 == -1)
				{
					themeField1 = i;
				}
				else if (themeField2 != -1)
				{
					throw new ReportException("Only one or two grouping fields allowed for chart",data.getContext().getLocalizer().getValue(ReportKeys.ERROR_ONE_GROUPING_FIELD_FOR_CHART));
				}
				else
				{
					themeField2 = i;
				}
			}
		}
		if (themeField1 == -1)
		{
			throw new ReportException("One or two grouping fields should be specified for chart",data.getContext().getLocalizer().getValue(ReportKeys.ERROR_GROUPING_FIELDS_SHOULD_BE_SPECIFIED));
		}
		if (dateField == -1)
		{
			throw new ReportException("Time field should be specified for chart",data.getContext().getLocalizer().getValue(ReportKeys.ERROR_TIME_FIELD_SHOULD_BE_SPECIFIED));
		}
		if (dataField == -1)
		{
			throw new ReportException("Numeric data field should be specified for chart",data.getContext().getLocalizer().getValue(ReportKeys.ERROR_NUMBER_FIELD_SHOULD_BE_SPECIFIED));
		}
		String name = "";
		Class Period = null;
		if (props.getType() == ChartType.DaySeriesChart)
		{
			Period = Day.class;
		}
		if (props.getType() == ChartType.HourSeriesChart)
		{
			Period = Hour.class;
		}
		
		// A new series starts whenever the key differs from that of the last plotted row, so each
		// run of adjacent rows with equal keys becomes one series.
		for (int i = 0; i < data.getRowCount(); ++i)
		{
			row = data.getRow(i);
			// For grouping values "North" and "Shop A" the key is "North - Shop A". A null first
			// value gives just "Shop A", and a null or absent second value leaves "North".
			String key = row[themeField1] != null ? row[themeField1].toString() : "";
			if (themeField2 >= 0 && row[themeField2] != null)
			{
				if (key.length() > 0)
					key += " - ";
				key += row[themeField2].toString();
			}
			Object o = row[dateField];
			// Rows with a null or non-Date time value are skipped. A null numeric value is
			// plotted as zero.
			if (o != null && o instanceof Date)
			{
				Date when = (Date)o;
				o = row[dataField];
				double value = o != null ? ((Number)o).doubleValue() : 0;
				if (series == null || !name.equals(key))
				{
					// Period is Day.class or Hour.class, matching the objects built in dayCounter
					// below, and the series is named by the grouping key.
					series = new TimeSeries(key,Period);
					result.addSeries(series);
					name = key;
				}
				// The row's date is truncated to its day or hour, so two rows in the same period
				// map to the same point.
				Object dayCounter = null;
				if (props.getType() == ChartType.DaySeriesChart)
				{
					dayCounter = new Day(when);
				}
				else if (props.getType() == ChartType.HourSeriesChart)
				{
					dayCounter = new Hour(when);
				}
				RegularTimePeriod prevPeriod = null;
				if (series.getItemCount() > 0)
				{
					// fill gaps between the last period and the current one with zeros
					prevPeriod = series.getDataItem(series.getItemCount()-1).getPeriod();
					// For example, if the series ends on day 3 and this row is on day 6, days 4
					// and 5 are added with 0 before day 6 gets the value. If the row's period is
					// not after the last one, this loop adds nothing.
					RegularTimePeriod tmptime = prevPeriod.next();
					while (tmptime.compareTo((RegularTimePeriod)dayCounter) < 0)
					{
						series.add(tmptime, 0);
						tmptime = tmptime.next();
					}
				}
				series.add((RegularTimePeriod)dayCounter, value);
			}
		}
		return result;
		} catch (SQLException e) {
			throw new ReportException("Exception while getting report data: " + e.getMessage(),data.getContext().getLocalizer().getValue(ReportKeys.ERROR_EXCEPTION_WHILE_GETTING_REPORT_DATA));
		}
	}
	
    /**
     * Creates the XY dataset for the chart.
     *
     * @return The XY dataset.
     */
    public XYDataset createDataset() throws ReportException {
    	if (props.getType() == ChartType.DaySeriesChart)
    		return createTimeSeriesDataSet();
    	if (props.getType() == ChartType.HourSeriesChart)
    		return createTimeSeriesDataSet();
    	
    	// Any other chart type gets an empty dataset, so the chart is drawn with no series.
    	return new TimeTableXYDataset();
    }

    /**
     * Creates the chart.
     *
     * @return The chart.
     */
    public JFreeChart createChart() throws ReportException {
        // The two trailing flags turn tooltips on and URL generation off.
        JFreeChart chart = ChartFactory.createTimeSeriesChart(
            props.getChartName(),
            props.getAxis1Name(),
            props.getAxis2Name(),
            createDataset(),
            props.isLegendShown(),
            true,
            false
        );
        chart.getXYPlot().getDomainAxis().setVerticalTickLabels(true);
        if (props.getType() == ChartType.DaySeriesChart)
        {
        	// The axis picks from these standard units the smallest one whose labels fit, so the
        	// day chart can step from 1 day up to 1 year.
        	TickUnits tickunits = new TickUnits();
        	tickunits.add(new DateTickUnit(DateTickUnit.DAY,1));
        	tickunits.add(new DateTickUnit(DateTickUnit.DAY,2));
        	tickunits.add(new DateTickUnit(DateTickUnit.DAY,5));
        	tickunits.add(new DateTickUnit(DateTickUnit.DAY,7));
        	tickunits.add(new DateTickUnit(DateTickUnit.DAY,10));
        	tickunits.add(new DateTickUnit(DateTickUnit.MONTH,1));
        	tickunits.add(new DateTickUnit(DateTickUnit.MONTH,2));
        	tickunits.add(new DateTickUnit(DateTickUnit.MONTH,3));
        	tickunits.add(new DateTickUnit(DateTickUnit.MONTH,6));
        	tickunits.add(new DateTickUnit(DateTickUnit.YEAR,1));
        	chart.getXYPlot().getDomainAxis().setStandardTickUnits(tickunits);
        }
        else if (props.getType() == ChartType.HourSeriesChart)
        {
        	// One-hour ticks show only the time as HH:mm, 2- to 24-hour ticks use the localizer's
        	// hour format, and longer units keep the default date labels.
        	DateFormat timeFormat = new SimpleDateFormat("HH:mm");
        	DateFormat shortdateFormat = data.getContext().getLocalizer().getHourFormat();
        	TickUnits tickunits = new TickUnits();
        	tickunits.add(new DateTickUnit(DateTickUnit.HOUR,1,timeFormat));
        	tickunits.add(new DateTickUnit(DateTickUnit.HOUR,2,shortdateFormat));
        	tickunits.add(new DateTickUnit(DateTickUnit.HOUR,4,shortdateFormat));
        	tickunits.add(new DateTickUnit(DateTickUnit.HOUR,8,shortdateFormat));
        	tickunits.add(new DateTickUnit(DateTickUnit.HOUR,12,shortdateFormat));
        	tickunits.add(new DateTickUnit(DateTickUnit.HOUR,24,shortdateFormat));
        	tickunits.add(new DateTickUnit(DateTickUnit.DAY,2));
        	tickunits.add(new DateTickUnit(DateTickUnit.DAY,5));
        	tickunits.add(new DateTickUnit(DateTickUnit.DAY,7));
        	tickunits.add(new DateTickUnit(DateTickUnit.DAY,10));
        	tickunits.add(new DateTickUnit(DateTickUnit.MONTH,1));
        	tickunits.add(new DateTickUnit(DateTickUnit.MONTH,2));
        	tickunits.add(new DateTickUnit(DateTickUnit.MONTH,3));
        	tickunits.add(new DateTickUnit(DateTickUnit.MONTH,6));
        	tickunits.add(new DateTickUnit(DateTickUnit.YEAR,1));
        	chart.getXYPlot().getDomainAxis().setStandardTickUnits(tickunits);
        }
        // The range axis uses only whole-number steps from 1 to 10,000,000, applied to every chart
        // type.
        TickUnits tickunits = new TickUnits();
    	int[] int_units = {1,2,5,10,15,20,25,50,100,150,200,300,500,1000,2000,3000,5000,7500,10000,20000,30000,50000,100000,200000,500000,750000,1000000,2000000,5000000,10000000};
        for (int i = 0; i < int_units.length; ++i)
        {
        	tickunits.add(new NumberTickUnit(int_units[i]));
        }
        chart.getXYPlot().getRangeAxis().setStandardTickUnits(tickunits);

        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
        renderer.setLinesVisible(true);
        renderer.setShapesVisible(true);
        renderer.setDrawOutlines(true);
        chart.getXYPlot().setRenderer(renderer);
        
        // The series count comes from the plot's dataset. Even series get a 4x4 circle and odd
        // ones a 4x4 square, each centred on the data point.
        for (int i = 0; i < chart.getXYPlot().getSeriesCount(); ++i)
        {
        	switch (i%2)
        	{
        	case 0: renderer.setSeriesShape(i, new Ellipse2D.Float(-2, -2, 4, 4)); break;
        	case 1: renderer.setSeriesShape(i, new Rectangle2D.Float(-2, -2, 4, 4)); break;
        	}
        	
        	// There are 19 colours, so series 19 wraps back to the first colour. Fill and outline
        	// use the same colour.
        	Color[] colors = {new Color(255,0,0), new Color(0,255,0), new Color(0,0,255), new Color(192,128,0), new Color(0,128,128), new Color(128,0,128), new Color(128,192,64), new Color(128,128,128), new Color(192,64,128),
        					  new Color(0,192,128), new Color(192,128,000), new Color(0,128,0), new Color(255,255,0), new Color(0,255,255), new Color(255,0,255), new Color(64,64,64), new Color(128,0,0), new Color(0,128,0), new Color(0,0,128)};
        	renderer.setSeriesPaint(i, colors[i%colors.length]);
        	renderer.setSeriesOutlinePaint(i, colors[i%colors.length]);
        }

     	// The gradient runs horizontally from getGrad1Color at x=0 to getGrad2Color at x=1000.
     	// Subclasses can override those two methods to restyle the background.
     	chart.setBackgroundPaint(new GradientPaint(0f, 0f, this.getGrad1Color(), 1000f, 0f, this.getGrad2Color()));
      XYPlot plot = chart.getXYPlot();
      NumberAxis rax = (NumberAxis)plot.getRangeAxis();
      // Zero stays on the value axis even when every value is large, so the zero points used to
      // fill gaps are always in view.
      rax.setAutoRangeIncludesZero(true);
        return chart;
    }
    
    /**
     * Gives the colour at the left end of the background gradient; the default is white.
     */
    protected Color getGrad1Color()
    {
    	return Color.WHITE;
    }

    /**
     * Gives the colour reached at x=1000 in the background gradient; the default is blue.
     */
    protected Color getGrad2Color()
    {
    	return Color.BLUE;
    }
	
}
