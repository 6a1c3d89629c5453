/*
 * Holds a grouping field's name, its sort direction and whether a summary follows each of its
 * groups. JAXB reads and writes the fields directly, and nothing changes them after construction.
 */
package com.syratec.inf.report.interfaces;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A field a report is grouped and sorted by.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FieldOrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fieldName;
	private boolean sortDescending;
	private boolean showIntermediateGroupSummary;

	/**
	 * Needed by JAXB; it leaves the name null and both flags false.
	 */
	public FieldOrderInfo() {
	}

	public FieldOrderInfo(String fieldName, boolean sortDescending, boolean showIntermediateGroupSummary) {
		this.fieldName = fieldName;
		this.sortDescending = sortDescending;
		this.showIntermediateGroupSummary = showIntermediateGroupSummary;
	}

	public String getFieldName() {
		return fieldName;
	}

	public boolean isSortDescending() {
		return sortDescending;
	}

	public boolean isShowIntermediateGroupSummary() {
		return showIntermediateGroupSummary;
	}
}
