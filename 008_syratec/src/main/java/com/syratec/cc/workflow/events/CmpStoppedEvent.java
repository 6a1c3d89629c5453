/*
 * Campaign-stopped event, equal only to another CmpStoppedEvent with the same campaign id.
 */
package com.syratec.cc.workflow.events;

public class CmpStoppedEvent extends CmpEvent {
	public CmpStoppedEvent(long cmpId) {
		super(cmpId);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof CmpStoppedEvent)) {
			return false;
		}
		return super.equals(obj);
	}

}
