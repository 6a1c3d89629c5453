package com.syratec.inf.report.interfaces;

import java.io.Serializable;

/**
 * What the report list shows of a report: id, folder, type, name and description, and whether the
 * user can edit it.
 */
public interface ReportDef extends Serializable {

	/**
	 * Boxed, so a definition that has not been saved yet can return null.
	 */
	Long getId();

	Long getFolderId();

	ReportType getType();

	String getName();

	void setName(String name);

	String getDescription();

	void setDescription(String description);

	boolean isCanEdit();
}
