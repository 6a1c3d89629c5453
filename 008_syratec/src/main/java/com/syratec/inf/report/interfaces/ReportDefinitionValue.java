package com.syratec.inf.report.interfaces;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A report definition: its header (ReportDefImpl), the data source, the layout kind, the selected
 * fields, the grouping and sorting fields, the criteria, the custom filter, the time settings,
 * the pivot and chart settings and, for compound reports, the subreports. It is stored as XML
 * (ReportUtil.getReportValue / getReportDefinitionValue).
 * <p>
 * The criteria list holds the run-time criteria first and then the design-time ones (those marked
 * design mode only); getRunTimeCriteria and getDesignTimeCriteria give new lists of each part.
 * The copy constructor copies deeply, so a copy can be changed without touching the original.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ReportDefinitionValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private ReportDefImpl def;
	private String dataSourceName;
	private ReportKinds kind;
	private ArrayList<SQLSelFieldInfo> selectFields = new ArrayList<>();
	private ArrayList<FieldOrderInfo> orderByFields = new ArrayList<>();
	private ArrayList<ReportCriteria> criteria = new ArrayList<>();
	private ArrayList<WhereCondition> customFilterConditions = new ArrayList<>();
	private String customFilterExpression;
	private boolean hideDetails;
	private String timeZoneName;
	private long timeInterval;
	private String timeIntervalRelatedField;
	private int rowsLimit;
	private String pivotFieldName;
	private boolean pivotCalcRowTotal;
	private String percentOfRowField;
	private boolean showCriteriaInline;
	private ChartProps chartProps;
	private String amChartsProps;
	private ArrayList<ReportDefinitionValue> subreports = new ArrayList<>();
	private ArrayList<String> subreportOuterGroupFields = new ArrayList<>();

	public ReportDefinitionValue() {
	}

	public ReportDefinitionValue(ReportDefinitionValue other) {
		// The header gets its own copy, so renaming the copy leaves the original's name alone.
		this.def = other.def == null ? null : new ReportDefImpl(other.def);
		this.dataSourceName = other.dataSourceName;
		this.kind = other.kind;
		if (other.selectFields != null) {
			this.selectFields = new ArrayList<>(other.selectFields.size());
			for (SQLSelFieldInfo f : other.selectFields) {
				this.selectFields.add(new SQLSelFieldInfo(f));
			}
		} else {
			this.selectFields = null;
		}
		// Only the list is new. The FieldOrderInfo items are shared with the original.
		this.orderByFields = other.orderByFields == null ? null : new ArrayList<>(other.orderByFields);
		// Each criterion is copied, but the value objects inside it are shared.
		this.criteria = copyCriteria(other.criteria);
		this.customFilterConditions = WhereCondition.cloneCollection(other.customFilterConditions);
		this.customFilterExpression = other.customFilterExpression;
		this.hideDetails = other.hideDetails;
		this.timeZoneName = other.timeZoneName;
		this.timeInterval = other.timeInterval;
		this.timeIntervalRelatedField = other.timeIntervalRelatedField;
		this.rowsLimit = other.rowsLimit;
		this.pivotFieldName = other.pivotFieldName;
		this.pivotCalcRowTotal = other.pivotCalcRowTotal;
		this.percentOfRowField = other.percentOfRowField;
		this.showCriteriaInline = other.showCriteriaInline;
		this.chartProps = other.chartProps == null ? null : new ChartProps(other.chartProps);
		this.amChartsProps = other.amChartsProps;
		if (other.subreports != null) {
			this.subreports = new ArrayList<>(other.subreports.size());
			for (ReportDefinitionValue s : other.subreports) {
				// Recursive, so subreports nested at any depth are copied too.
				this.subreports.add(new ReportDefinitionValue(s));
			}
		} else {
			this.subreports = null;
		}
		this.subreportOuterGroupFields = other.subreportOuterGroupFields == null ? null
				: new ArrayList<>(other.subreportOuterGroupFields);
	}

	/**
	 * Null stays null, so a definition read without criteria copies as one without criteria.
	 */
	private static ArrayList<ReportCriteria> copyCriteria(Collection<ReportCriteria> list) {
		if (list == null) {
			return null;
		}
		ArrayList<ReportCriteria> result = new ArrayList<>(list.size());
		for (ReportCriteria c : list) {
			result.add(new ReportCriteria(c));
		}
		return result;
	}

	public ReportDefImpl getDef() {
		return def;
	}

	public void setDef(ReportDefImpl def) {
		this.def = def;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public ReportKinds getKind() {
		return kind;
	}

	public void setKind(ReportKinds kind) {
		this.kind = kind;
	}

	/** A summary report shows only group totals: its details are hidden. */
	public boolean isSummary() {
		// Either hideDetails or the SUMMARY kind makes the report a summary.
		return hideDetails || kind == ReportKinds.SUMMARY;
	}

	/** A compound report is laid out with its subreports. */
	public boolean isCompound() {
		return kind == ReportKinds.COMPOUND;
	}

	/** Never null. */
	public List<ReportDefinitionValue> getSubreports() {
		// Created on first use, so callers can add to the returned list. It is the live list, not
		// a copy.
		if (subreports == null) {
			subreports = new ArrayList<>();
		}
		return subreports;
	}

	/** The group fields of the master report a subreport's rows are joined by. */
	public List<String> getSubreportOuterGroupFields() {
		// Unlike getSubreports, may return null: the copy constructor keeps a null list.
		return subreportOuterGroupFields;
	}

	public ArrayList<SQLSelFieldInfo> getSelectFields() {
		return selectFields;
	}

	public void setSelectFields(List<SQLSelFieldInfo> selectFields) {
		// Stores a copy, so later changes to the caller's list do not reach the definition.
		this.selectFields = selectFields == null ? null : new ArrayList<>(selectFields);
	}

	public ArrayList<FieldOrderInfo> getOrderByFields() {
		return orderByFields;
	}

	/**
	 * Unlike setSelectFields, keeps the given list itself.
	 */
	public void setOrderByFields(ArrayList<FieldOrderInfo> orderByFields) {
		this.orderByFields = orderByFields;
	}

	/** All criteria, run-time and design-time; may be null in a definition read from XML. */
	public ArrayList<ReportCriteria> getCriteria() {
		return criteria;
	}

	public void setCriteria(ArrayList<ReportCriteria> criteria) {
		this.criteria = criteria;
	}

	/** A new list of the criteria the user gives when running the report. */
	public ArrayList<ReportCriteria> getRunTimeCriteria() {
		return part(false);
	}

	/** A new list of the criteria set in the designer only (design mode only). */
	public ArrayList<ReportCriteria> getDesignTimeCriteria() {
		return part(true);
	}

	/** Replaces the run-time criteria by those of the given ones that are not design mode only. */
	public void setRunTimeCriteria(Collection<ReportCriteria> runTime) {
		// Keeps the order of run-time criteria first, then design-time ones. Design-mode-only
		// entries in the argument are dropped, and null clears all run-time criteria.
		ArrayList<ReportCriteria> list = new ArrayList<>();
		if (runTime != null) {
			for (ReportCriteria c : runTime) {
				if (!c.isDesignModeOnly()) {
					list.add(c);
				}
			}
		}
		// Reads the old list before it is replaced, so the existing design-time criteria survive.
		list.addAll(part(true));
		criteria = list;
	}

	/** Replaces the design-time criteria by those of the given ones that are design mode only. */
	public void setDesignTimeCriteria(Collection<ReportCriteria> designTime) {
		// The existing run-time criteria stay first, and the given design-time ones are appended
		// after them.
		ArrayList<ReportCriteria> list = part(false);
		if (designTime != null) {
			for (ReportCriteria c : designTime) {
				if (c.isDesignModeOnly()) {
					list.add(c);
				}
			}
		}
		criteria = list;
	}

	/**
	 * The list is new, but its criteria are the stored objects, so changing one changes the
	 * definition.
	 */
	private ArrayList<ReportCriteria> part(boolean designModeOnly) {
		ArrayList<ReportCriteria> list = new ArrayList<>();
		if (criteria != null) {
			for (ReportCriteria c : criteria) {
				if (c.isDesignModeOnly() == designModeOnly) {
					list.add(c);
				}
			}
		}
		return list;
	}

	/**
	 * Keeps what a run was started with: the time zone (when given) and copies of the run-time
	 * criteria with their values.
	 */
	public void saveRunParams(String timeZone, Collection<ReportCriteria> runTime) {
		// Null keeps the stored time zone.
		if (timeZone != null) {
			this.timeZoneName = timeZone;
		}
		// Copies the criteria, so later edits to the caller's criteria do not change the saved
		// run.
		setRunTimeCriteria(copyCriteria(runTime));
	}

	public ArrayList<WhereCondition> getCustomFilterConditions() {
		return customFilterConditions;
	}

	public void setCustomFilterConditions(ArrayList<WhereCondition> customFilterConditions) {
		this.customFilterConditions = customFilterConditions;
	}

	/** How the custom filter conditions are combined, e.g. "1 AND (2 OR 3)". */
	public String getCustomFilterExpression() {
		return customFilterExpression;
	}

	public void setCustomFilterExpression(String customFilterExpression) {
		this.customFilterExpression = customFilterExpression;
	}

	public boolean getHideDetails() {
		return hideDetails;
	}

	public void setHideDetails(boolean hideDetails) {
		this.hideDetails = hideDetails;
	}

	public String getTimeZoneName() {
		return timeZoneName;
	}

	public void setTimeZoneName(String timeZoneName) {
		this.timeZoneName = timeZoneName;
	}

	/** The length of the time intervals the report's rows are bucketed into, in milliseconds. */
	public long getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(long timeInterval) {
		this.timeInterval = timeInterval;
	}

	/**
	 * The time interval of the named field when the report is grouped by it (its values are then
	 * interval starts), else 0.
	 */
	public long getTimeIntervalOrderBy(String fieldName) {
		// Any ordered field of that name gives the same interval. For example, with timeInterval
		// 900000 and "start" among the ordered fields, "start" gives 900000 and any other name
		// gives 0. A null name never matches.
		if (orderByFields != null) {
			for (FieldOrderInfo f : orderByFields) {
				if (f.getFieldName() != null && f.getFieldName().equals(fieldName)) {
					return timeInterval;
				}
			}
		}
		return 0;
	}

	/** The time field the time intervals are taken from. */
	public String getTimeIntervalRelatedField() {
		return timeIntervalRelatedField;
	}

	public void setTimeIntervalRelatedField(String timeIntervalRelatedField) {
		this.timeIntervalRelatedField = timeIntervalRelatedField;
	}

	public int getRowsLimit() {
		return rowsLimit;
	}

	public void setRowsLimit(int rowsLimit) {
		this.rowsLimit = rowsLimit;
	}

	public String getPivotFieldName() {
		return pivotFieldName;
	}

	public void setPivotFieldName(String pivotFieldName) {
		this.pivotFieldName = pivotFieldName;
	}

	public boolean getPivotCalcRowTotal() {
		return pivotCalcRowTotal;
	}

	public void setPivotCalcRowTotal(boolean pivotCalcRowTotal) {
		this.pivotCalcRowTotal = pivotCalcRowTotal;
	}

	/** The field whose row value the percent-of-row columns are taken of. */
	public String getPercentOfRowField() {
		return percentOfRowField;
	}

	/**
	 * Named differently from getPercentOfRowField. XML reading uses the fields, so it is
	 * unaffected.
	 */
	public void setPercentOfRowFieldName(String percentOfRowField) {
		this.percentOfRowField = percentOfRowField;
	}

	/**
	 * No setter exists, so the flag changes only through XML reading or copying.
	 */
	public boolean getShowCriteriaInline() {
		return showCriteriaInline;
	}

	/** Null when the report has no (server-drawn) chart. */
	public ChartProps getChartProps() {
		return chartProps;
	}

	/** The charts of the report page as the chart editor's JSON. */
	public String getAmChartsProps() {
		return amChartsProps;
	}

	public void setAmChartsProps(String amChartsProps) {
		this.amChartsProps = amChartsProps;
	}

	@Override
	public String toString() {
		return "ReportDefinitionValue{" + def + ", dataSource=" + dataSourceName + ", kind=" + kind + "}";
	}
}
