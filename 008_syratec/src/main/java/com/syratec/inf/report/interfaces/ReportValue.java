package com.syratec.inf.report.interfaces;

import java.io.Serializable;

/**
 * A row of the report table: the report's id, type, name, description, folder and its definition
 * as XML (null in the light value read without the definition column).
 */
public class ReportValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Long id;
	private final Integer type;
	private final String name;
	private final String description;
	private final String definition;
	/**
	 * folderId is the only field that can change after construction.
	 */
	private Long folderId;

	public ReportValue(Long id, Integer type, String name, String description, String definition, Long folderId) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.description = description;
		this.definition = definition;
		this.folderId = folderId;
	}

	public Long getId() {
		return id;
	}

	public Integer getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getDefinition() {
		return definition;
	}

	public Long getFolderId() {
		return folderId;
	}

	public void setFolderId(Long folderId) {
		this.folderId = folderId;
	}

	@Override
	public String toString() {
		// definition and description are left out of the text.
		return "ReportValue{id=" + id + ", type=" + type + ", name=" + name + ", folderId=" + folderId + "}";
	}
}
