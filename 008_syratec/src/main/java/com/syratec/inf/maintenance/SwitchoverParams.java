/*
 * Immutable value holding switchover timing (announcement seconds and maximum duration in minutes)
 * and an optional target farm id, with value-based equality, hashing and text.
 */
package com.syratec.inf.maintenance;

@SuppressWarnings("unused")
final class SwitchoverParams {
	final int announcementSec;
	final int switchoverMaxDurationMin;
	final Long targetFarmId;

	public SwitchoverParams(final int announcementSec, final int switchoverMaxDurationMin, final Long targetFarmId) {
		this.announcementSec = announcementSec;
		this.switchoverMaxDurationMin = switchoverMaxDurationMin;
		this.targetFarmId = targetFarmId;
	}

	public int getAnnouncementSec() {
		return announcementSec;
	}

	public int getSwitchoverMaxDurationMin() {
		return switchoverMaxDurationMin;
	}

	public Long getTargetFarmId() {
		return targetFarmId;
	}

	public boolean equals(final Object o) {
		if (o == this) return true;
		// The class is final, so this type check keeps equals symmetric.
		if (!(o instanceof SwitchoverParams)) return false;
		final SwitchoverParams other = (SwitchoverParams) o;
		if (this.getAnnouncementSec() != other.getAnnouncementSec()) return false;
		if (this.getSwitchoverMaxDurationMin() != other.getSwitchoverMaxDurationMin()) return false;
		final Object this$targetFarmId = this.getTargetFarmId();
		final Object other$targetFarmId = other.getTargetFarmId();
		// Two null farm ids count as equal; otherwise Long.equals compares the values.
		if (this$targetFarmId == null ? other$targetFarmId != null : !this$targetFarmId.equals(other$targetFarmId)) return false;
		return true;
	}

	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		result = result * PRIME + this.getAnnouncementSec();
		result = result * PRIME + this.getSwitchoverMaxDurationMin();
		final Object $targetFarmId = this.getTargetFarmId();
		// Worked example: announcementSec 10, maximum 5 and a null farm id give
		// ((1*59+10)*59+5)*59+43 = 240527, with 43 used for the null id.
		result = result * PRIME + ($targetFarmId == null ? 43 : $targetFarmId.hashCode());
		return result;
	}

	public String toString() {
		return "SwitchoverParams(announcementSec=" + this.getAnnouncementSec() + ", switchoverMaxDurationMin=" + this.getSwitchoverMaxDurationMin() + ", targetFarmId=" + this.getTargetFarmId() + ")";
	}
}
