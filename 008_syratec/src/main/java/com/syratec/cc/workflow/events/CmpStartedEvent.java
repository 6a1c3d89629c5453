/*
 * Campaign-started event, equal only to another CmpStartedEvent with the same campaign id.
 */
package com.syratec.cc.workflow.events;

public class CmpStartedEvent extends CmpEvent {
	public CmpStartedEvent(long cmpId) {
		super(cmpId);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof CmpStartedEvent)) {
			return false;
		}
		return super.equals(obj);
	}
}
