/*
 * Builds the top-level queue over priority queues. The constructor takes the logger's inner
 * logger, then hands the given list to a PriorityQueueManager, which reorders that same list in
 * place by priority.
 */
package com.syratec.cc.campaign.nlm.queues;

import com.syratec.util.interfaces.Logger;

import java.util.List;

/**
 * Holds records in several priorities.
 */
public final class NormalQueue extends CompositeQueue<PriorityQueue, PriorityQueueManager> {

	public NormalQueue(List<PriorityQueue> queues, Logger logger) {
		this.setLogger(logger.getLogger());
		queueStrategy = new PriorityQueueManager();

		queueStrategy.init(queues);
	}
}
