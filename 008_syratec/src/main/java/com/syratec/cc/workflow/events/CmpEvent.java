/*
 * Base for campaign events keyed by campaign id; equals compares only the id across any subtype,
 * so subclasses add their own type check.
 */
package com.syratec.cc.workflow.events;

import com.syratec.cc.workflow.Event;
import com.syratec.util.FieldAppender;

public abstract class CmpEvent implements Event {
	protected long cmpId;

	public CmpEvent(long cmpId) {
		this.cmpId = cmpId;
	}

	public long getCmpId() {
		return cmpId;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof CmpEvent)) {
			return false;
		}
		return cmpId == ((CmpEvent) obj).cmpId;
	}

	public String toString() {
		return FieldAppender.objectToString(this);
	}
}
