/*
 * Rotates child queues by ratio: each getFirst charges one use to the queue that the previous walk
 * returned last. Once that queue's count reaches its ratio, it moves to the end, and the walk
 * restarts from the head.
 */
package com.syratec.cc.campaign.nlm.queues;

import java.util.HashMap;
import java.util.List;

public class RatioQueueManager<R extends Ratio> extends QueueManagementStrategy<R> {
	private HashMap<R, Integer> ratios = new HashMap<R, Integer>();

	public RatioQueueManager() {
		super();
	}

	@Override
	public void init(List<R> queues) {
		this.queues = queues;
	}

	@Override
	public R getFirst() {
		// Nothing is charged before the first walk or after a walk that ran past the end, because
		// getNext clears the iterator then. With a ratio of 2, a queue moves back after ending two
		// walks.
		if(it != null && it.hasPrevious()) {
			it.previous();
			R r = it.next();

			Integer currentRatio = ratios.get(r);
			if(currentRatio == null) {
				currentRatio = 1;
			} else {
				++currentRatio;
			}

			if(currentRatio >= r.getRatio()) {
				it.remove();
				// add at the end
				queues.add(r);
				currentRatio = 0;
			}
			ratios.put(r, currentRatio);
		}

		return super.getFirst();
	}

	@Override
	public R getNext() {
		if(it != null && !it.hasNext()) {
			it = null;
		}
		return super.getNext();
	}
}
