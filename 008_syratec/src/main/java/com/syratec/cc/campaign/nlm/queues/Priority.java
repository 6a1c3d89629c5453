/*
 * Integer priority; PriorityQueueManager sorts queues ascending by it and drops those not above
 * zero.
 */
package com.syratec.cc.campaign.nlm.queues;

public interface Priority {
	int getPriority();
}
