/*
 * Orders priority queues for the composite queue: init insertion-sorts them ascending by priority,
 * then rewrites the caller's own list so that walks started by getFirst follow that order.
 */
package com.syratec.cc.campaign.nlm.queues;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class PriorityQueueManager extends QueueManagementStrategy<PriorityQueue> {

	public PriorityQueueManager() {
		super();
	}

	@Override
	public void init(List<PriorityQueue> queues) {
		LinkedList<PriorityQueue> newOrder = new LinkedList<PriorityQueue>();
		for(PriorityQueue p : queues) {
			// Queues with a priority of zero or below are dropped entirely.
			if(p.getPriority() > 0) {
				ListIterator<PriorityQueue> lit = newOrder.listIterator();
				while(lit.hasNext()) {
					PriorityQueue sortedP = lit.next();
					// Strict comparison keeps equal priorities in input order. For example,
					// 2a,1,2b becomes 1,2a,2b.
					if(sortedP.getPriority() > p.getPriority()) {
						lit.previous();
						break;
					}
				}
				lit.add(p);
			}
		}

		// not changing queues, need to clean first
		this.queues = queues;
		// The caller's list stays the managed list, so it is emptied and refilled instead of
		// replaced; newOrder already holds the references, so clearing loses nothing.
		queues.clear();
		queues.addAll(newOrder);
	}

}
