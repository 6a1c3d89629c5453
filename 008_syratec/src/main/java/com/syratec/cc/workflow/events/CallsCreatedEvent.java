/*
 * Calls-created event, equal only to another CallsCreatedEvent with the same campaign id.
 */
package com.syratec.cc.workflow.events;

public class CallsCreatedEvent extends CmpEvent {
	public CallsCreatedEvent(long cmpId) {
		super(cmpId);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof CallsCreatedEvent)) {
			return false;
		}
		return super.equals(obj);

	}
}
