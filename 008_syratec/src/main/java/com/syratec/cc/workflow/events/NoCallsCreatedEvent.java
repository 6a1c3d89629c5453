/*
 * Campaign event reporting an idle time and a no-records-to-dial flag.
 */
package com.syratec.cc.workflow.events;

public class NoCallsCreatedEvent extends CmpEvent {
	private long idleTime;
	private boolean noRecordsToDialAtTheMoment;

	public NoCallsCreatedEvent(long cmpId, long idleTime, boolean noRecordsToDialAtTheMoment) {
		super(cmpId);
		this.idleTime = idleTime;
		this.noRecordsToDialAtTheMoment = noRecordsToDialAtTheMoment;
	}

	public long getIdleTime() {
		return idleTime;
	}

	public boolean isNoRecordsToDialAtTheMoment() {
		return noRecordsToDialAtTheMoment;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof NoCallsCreatedEvent)) {
			return false;
		}
		// Idle time takes part in equality but the flag does not: for campaign 5, idle 30 and idle
		// 60 differ, while a flag difference alone still compares equal.
		if (idleTime != ((NoCallsCreatedEvent) obj).idleTime) {
			return false;
		}
		return super.equals(obj);
	}
}
