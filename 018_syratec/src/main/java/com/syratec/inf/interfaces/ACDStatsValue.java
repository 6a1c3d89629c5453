/*
 * Holds one ACD statistics row: the shared window fields from StatsValue plus a user group id and
 * the longest queue time. A row can be copied, and it can merge another row into itself through
 * addStats.
 */
package com.syratec.inf.interfaces;

public class ACDStatsValue extends StatsValue {

	public ACDStatsValue() {
	}

	public ACDStatsValue(final Long id, final int windowType, final int hourOffset, final long resetTime, final int totalCalls, final long userGroupId,
			final long longestQueueTime, final Long partitionId) {
		super(id, windowType, hourOffset, resetTime, totalCalls, partitionId);
		this.userGroupId = userGroupId;
		this.longestQueueTime = longestQueueTime;
	}

	/**
	 * Copies the inherited values through their setters, then copies the two own fields directly.
	 */
	public ACDStatsValue(final ACDStatsValue otherValue) {
		setId(otherValue.getId());
		setWindowType(otherValue.getWindowType());
		setHourOffset(otherValue.getHourOffset());
		setResetTime(otherValue.getResetTime());
		setTotalCalls(otherValue.getTotalCalls());
		setPartitionId(otherValue.getPartitionId());
		userGroupId = otherValue.userGroupId;
		longestQueueTime = otherValue.longestQueueTime;
	}

	private long userGroupId;

	public long getUserGroupId() {
		return userGroupId;
	}

	public void setUserGroupId(final long userGroupId) {
		this.userGroupId = userGroupId;
	}

	private long longestQueueTime;

	public long getLongestQueueTime() {
		return longestQueueTime;
	}

	public void setLongestQueueTime(final long longestQueueTime) {
		this.longestQueueTime = longestQueueTime;
	}

	/**
	 * Adds positive call totals, keeps the larger longest queue time, and adopts src's id only
	 * when this value has none, src has one, and both share a window type; returns whether
	 * anything changed. Example: this {calls 3, queue 40, id 0} plus src {calls 2, queue 25, id 7,
	 * same type} gives calls 5, queue 40, id 7, and true.
	 */
	public boolean addStats(final ACDStatsValue src) {
		boolean modified = false;

		if (src.getTotalCalls() > 0) {
			setTotalCalls(src.getTotalCalls() + getTotalCalls());
			modified = true;
		}

		if (getLongestQueueTime() < src.getLongestQueueTime()) {
			setLongestQueueTime(src.getLongestQueueTime());
			modified = true;
		}

		long srcType = src.getWindowType();
		long dstType = getWindowType();
		if (((getId() == null) || (getId() == 0))
				&& (srcType == dstType)
				&& ((src.getId() != null) && (src.getId() != 0))) {
			setId(src.getId());
			modified = true;
		}

		return modified;
	}

	@Override
	public String toString() {
		StringBuffer str = new StringBuffer("{ACDStats: ");
		str.append("id=" + getId()
				+ " wt=" + getWindowType()
				+ " ho=" + getHourOffset()
				+ " resetTime=" + getResetTime()
				+ " totalCalls=" + getTotalCalls()
				+ " userGroupId=" + getUserGroupId()
				+ " longestQueueTime=" + getLongestQueueTime());
		str.append('}');
		return str.toString();
	}

}
