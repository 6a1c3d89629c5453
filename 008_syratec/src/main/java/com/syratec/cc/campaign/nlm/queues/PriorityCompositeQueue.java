/*
 * A priority-tagged composite over multi-list ratio queues. Its RatioQueueManager rotates the
 * given list in place according to each queue's ratio, and getPriority returns the fixed
 * constructor value that PriorityQueueManager sorts by.
 */
package com.syratec.cc.campaign.nlm.queues;

import java.util.List;

/**
 * Priority queue which uses several multi-list queues and ratios for it.
 */
public final class PriorityCompositeQueue
extends CompositeQueue<MultiListRatioQueue, RatioQueueManager<MultiListRatioQueue>>
implements PriorityQueue {

	private int priority;

	public PriorityCompositeQueue(List<MultiListRatioQueue> ratioQueues, int priority) {
		this.priority = priority;
		this.queueStrategy = new RatioQueueManager<MultiListRatioQueue>();

		this.queueStrategy.init(ratioQueues);
	}

	@Override
	public int getPriority() {
		return this.priority;
	}
}
