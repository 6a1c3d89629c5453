/*
 * Mutable bean linking a user to a report at a rank among that user's canned reports. All fields
 * have setters, and the no-argument constructor leaves the ids null and the rank 0 until they are
 * set.
 */
package com.syratec.inf.report.interfaces;

import java.io.Serializable;

/**
 * A report a user has among his canned reports, at the given rank.
 */
public class UserCannedReportValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private int rank;
	private Long reportId;
	private Long userId;

	/**
	 * No-argument constructor for frameworks that fill the fields through the setters.
	 */
	public UserCannedReportValue() {
	}

	public UserCannedReportValue(Long id, int rank, Long reportId, Long userId) {
		this.id = id;
		this.rank = rank;
		this.reportId = reportId;
		this.userId = userId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public Long getReportId() {
		return reportId;
	}

	public void setReportId(Long reportId) {
		this.reportId = reportId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
