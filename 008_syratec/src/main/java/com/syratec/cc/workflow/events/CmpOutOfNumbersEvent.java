package com.syratec.cc.workflow.events;

/**
 * Campaign event telling whether the campaign is out of numbers, with its idle time.
 */
public class CmpOutOfNumbersEvent extends CmpEvent {
	private final boolean isOon;
	private final long idleTime;

	public CmpOutOfNumbersEvent(long cmpId, boolean isOon, long idleTime) {
		super(cmpId);
		this.isOon = isOon;
		this.idleTime = idleTime;
	}

	public boolean isOutOfNumbers() {
		return isOon;
	}

	public long getIdleTime() {
		return idleTime;
	}

	/**
	 * Equality ignores isOon and idleTime, so two events for one campaign are equal whatever their
	 * state.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof CmpOutOfNumbersEvent)) {
			return false;
		}
		return super.equals(obj);

	}
}
