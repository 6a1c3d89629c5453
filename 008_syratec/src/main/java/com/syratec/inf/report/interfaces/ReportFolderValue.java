/*
 * Holds one report folder as an immutable value, except for its id. The constructor takes the type
 * as an int and boxes it, so getType is never null for an instance built here. The id is the only
 * field with a setter, so a folder can be built with a null id and given one afterwards. toString
 * leaves out the description.
 */
package com.syratec.inf.report.interfaces;

import java.io.Serializable;

/**
 * A row of the report_folder table. The user id is null for folders that belong to no user.
 */
public class ReportFolderValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private final String name;
	private final String description;
	private final Integer type;
	private final Long userId;
	private final int sharedFlag;
	private final int release;

	public ReportFolderValue(Long id, String name, String description, int type, Long userId, int sharedFlag,
			int release) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.type = type;
		this.userId = userId;
		this.sharedFlag = sharedFlag;
		this.release = release;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public Integer getType() {
		return type;
	}

	public Long getUserId() {
		return userId;
	}

	public int getSharedFlag() {
		return sharedFlag;
	}

	public int getRelease() {
		return release;
	}

	@Override
	public String toString() {
		return "ReportFolderValue{id=" + id + ", name=" + name + ", type=" + type + ", userId=" + userId
				+ ", sharedFlag=" + sharedFlag + ", release=" + release + "}";
	}
}
