/*
 * Holds a report folder's definition in memory and converts it to and from ReportFolderValue.
 * Objects built from a ReportFolderValue read their fields from it, and getReportFolderValue
 * writes them back, turning a zero user id into null and a missing release into 0. How the shared
 * flag is read depends on the folder type: for StandardReports folders it marks visibility to
 * customers, and for any other type it marks domain sharing.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.ejb.Release;
import com.syratec.inf.report.interfaces.ReportFolderDef;
import com.syratec.inf.report.interfaces.ReportFolderType;
import com.syratec.inf.report.interfaces.ReportFolderValue;

public class ReportFolderDefImpl implements ReportFolderDef {
	private final long id;
	private long domainId;
	private long userId;
	private final ReportFolderType type;

	private String name;
	private String description;
	private int sharedFlag;
	private Release release;

	public ReportFolderDefImpl(long id, ReportFolderType type, String name, String description) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.description = description;
		domainId = 0;
		userId = 0;
		sharedFlag = 0;
	}

	public ReportFolderDefImpl(long id, ReportFolderType type, String name, String description, long domainId, long userId, int sharedFlag, Release release) {
		this(id, type, name, description);
		this.domainId = domainId;
		this.userId = userId;
		this.sharedFlag = sharedFlag;
		this.release = release;
	}

	/**
	 * domainId is not assigned here, so it keeps Java's default of 0, and a null user id in the
	 * value becomes 0.
	 */
	public ReportFolderDefImpl(ReportFolderValue v) {
		this.id = v.getId();
		this.type = ReportFolderType.getReportFolderType(v.getType());
		this.name = v.getName();
		this.description = v.getDescription();
		this.userId = v.getUserId() == null ? 0 : v.getUserId();
		this.sharedFlag = v.getSharedFlag();
		// If the value's release cannot be matched, release may be null.
		this.release = Release.byDBValue(v.getRelease());
	}

	public ReportFolderValue getReportFolderValue() {
		// Example: userId 0 and release null produce a value whose user id is null and whose
		// release is 0. domainId has no place in the value and is dropped.
		return new ReportFolderValue(id, name, description, type.getValueForDB(), userId == 0 ? null : userId, sharedFlag, release == null ? 0 : release.dbValue);
	}

	public long getId() {
		return id;
	}

	public ReportFolderType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getDomainId() {
		return domainId;
	}

	public void setDomainId(long domainId) {
		this.domainId = domainId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * With sharedFlag 1, a StandardReports folder is visible for customers and a folder of any
	 * other type is domain shared. Any flag other than 1 makes both checks false.
	 */
	public boolean isDomainShared() {
		return type != ReportFolderType.StandardReports && getSharedFlag() == 1;
	}

	public boolean isVisibleForCustomers() {
		return type == ReportFolderType.StandardReports && getSharedFlag() == 1;
	}

	public int getSharedFlag() {
		return sharedFlag;
	}

	public void setSharedFlag(int sharedFlag) {
		this.sharedFlag = sharedFlag;
	}

	public Release getRelease() {
		return release;
	}

	public void setRelease(Release release) {
		this.release = release;
	}
}
