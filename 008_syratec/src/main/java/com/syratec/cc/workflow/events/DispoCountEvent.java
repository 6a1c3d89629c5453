/*
 * Campaign event carrying counts keyed by Long id; it keeps the inherited id-only equals.
 */
package com.syratec.cc.workflow.events;

import java.util.Map;

public class DispoCountEvent extends CmpEvent {
	protected Map<Long, Integer> dispoCount;

	public DispoCountEvent(long cmpId, Map<Long, Integer> dispoCount) {
		super(cmpId);
		this.dispoCount = dispoCount;
	}

	public Map<Long, Integer> getCount() {
		return dispoCount;
	}
}
