/*
 * Base for walking a list of child queues: getFirst restarts a shared iterator and getNext
 * continues it, returning null when exhausted or before any getFirst.
 */
package com.syratec.cc.campaign.nlm.queues;

import java.util.List;
import java.util.ListIterator;

public abstract class QueueManagementStrategy<Q> {

	protected List<Q> queues;
	protected ListIterator<Q> it;

	public abstract void init(List<Q> queues);

	public Q getFirst() {
		it = queues.listIterator();

		return getNext();
	}

	public Q getNext() {
		if(it != null && it.hasNext()) {
			return it.next();
		} else {
			return null;
		}
	}
}
