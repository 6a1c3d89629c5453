/*
 * A mutable header that implements ReportDef and is bound to XML by its fields. It adds setters
 * for the id, folder and type, plus the data source name, the time-zone requirement and chart
 * export. The short constructor leaves the id and folder null for a report not yet saved. The copy
 * constructor copies all nine fields by assignment.
 */
package com.syratec.inf.report.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The header of a report definition: id and folder (null until saved), type, name, description,
 * the data source and the flags the report list and the wizard need.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ReportDefImpl implements ReportDef {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long folderId;
	private ReportType type;
	private String name;
	private String description;
	private String dataSourceName;
	private boolean canEdit;
	private boolean timeZoneCriteriaRequired;
	/**
	 * This is boxed so it can be null as well as true or false.
	 */
	private Boolean chartExportEnabled;

	/**
	 * This leaves every field at its default, null or false.
	 */
	ReportDefImpl() {
	}

	public ReportDefImpl(ReportType type, String name, String description) {
		// The id and folder are null until the definition gets them, for example through setId and
		// setFolderId.
		this(null, null, type, name, description);
	}

	public ReportDefImpl(Long id, Long folderId, ReportType type, String name, String description) {
		this.id = id;
		this.folderId = folderId;
		this.type = type;
		this.name = name;
		this.description = description;
	}

	public ReportDefImpl(ReportDefImpl other) {
		this.id = other.id;
		this.folderId = other.folderId;
		this.type = other.type;
		this.name = other.name;
		this.description = other.description;
		this.dataSourceName = other.dataSourceName;
		this.canEdit = other.canEdit;
		this.timeZoneCriteriaRequired = other.timeZoneCriteriaRequired;
		// The Boolean is copied as it is, so a null meaning "never set" stays null in the copy.
		this.chartExportEnabled = other.chartExportEnabled;
	}

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public Long getFolderId() {
		return folderId;
	}

	public void setFolderId(Long folderId) {
		this.folderId = folderId;
	}

	@Override
	public ReportType getType() {
		return type;
	}

	public void setType(ReportType type) {
		this.type = type;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	@Override
	public boolean isCanEdit() {
		return canEdit;
	}

	public void setCanEdit(boolean canEdit) {
		this.canEdit = canEdit;
	}

	public boolean isTimeZoneCriteriaRequired() {
		return timeZoneCriteriaRequired;
	}

	public void setTimeZoneCriteriaRequired(boolean timeZoneCriteriaRequired) {
		this.timeZoneCriteriaRequired = timeZoneCriteriaRequired;
	}

	/** Null when it was never set. */
	public Boolean isChartExportEnabled() {
		return chartExportEnabled;
	}

	public void setChartExportEnabled(Boolean chartExportEnabled) {
		this.chartExportEnabled = chartExportEnabled;
	}

	@Override
	public String toString() {
		// Only the id, folder, type and name are printed; the description and flags are left out.
		return "ReportDef{id=" + id + ", folderId=" + folderId + ", type=" + type + ", name=" + name + "}";
	}
}
