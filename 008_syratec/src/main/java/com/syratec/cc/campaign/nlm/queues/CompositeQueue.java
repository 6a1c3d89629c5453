/*
 * Presents several record queues as one by forwarding each call to the sub-queues that
 * queueStrategy holds. add offers a record to every sub-queue that accepts it and remove tries all
 * of them, while get asks the sub-queues in the strategy's getFirst/getNext order and returns the
 * first record found. Sizes are summed, state flags are merged by QueueStateUtils, and position
 * and list-removal calls reach only sub-queues that implement those interfaces. queueStrategy is
 * not assigned in this class, and every method reads it, so it must be set before any call.
 */
package com.syratec.cc.campaign.nlm.queues;

import com.syratec.cc.campaign.interfaces.CampaignListState;
import com.syratec.cc.campaign.nlm.NlmRecord;
import com.syratec.util.BasicLogger;

import java.util.List;

public class CompositeQueue<Q extends Queue<NlmRecord>, S extends QueueManagementStrategy<Q>>
	extends BasicLogger
	implements CampaignListOrientedQueue<NlmRecord>, QueueState, Position {

	/**
	 * Supplies both the set of sub-queues, through its queues field, and the retrieval order that
	 * get walks.
	 */
	protected S queueStrategy;

	@Override
	public boolean add(NlmRecord value) {
		boolean added = false;
		// The loop does not stop at the first taker, so a record accepted by two sub-queues is
		// added to both; the result is true if any add succeeded and false when none accepts it.
		for (Q q : queueStrategy.queues)
			if (q.isAcceptable(value) && q.add(value))
				added = true;

		return added;
	}

	@Override
	public boolean isAcceptable(NlmRecord value) {
		for (Q q : queueStrategy.queues)
			if (q.isAcceptable(value))
				return true;

		return false;
	}

	@Override
	public boolean remove(NlmRecord value) {
		boolean removed = false;
		for (Q q : queueStrategy.queues)
			if (q.remove(value))
				removed = true;

		return removed;
	}

	@Override
	public NlmRecord get(long currentTime) {
		NlmRecord result = null;
		// getNext takes no argument, so it moves a cursor inside the strategy that getFirst
		// starts; the result is null when every sub-queue returns null for currentTime.
		for (Q q = queueStrategy.getFirst(); q != null; q = queueStrategy.getNext())
			if ((result = q.get(currentTime)) != null)
				break;

		return result;
	}

	@Override
	public void check(long currentTime) {
		for (Q q : queueStrategy.queues)
			q.check(currentTime);
	}

	@Override
	public void flush() {
		for (Q q : queueStrategy.queues)
			q.flush();
	}

	@Override
	public void resetToTop() {
		for (Q q : queueStrategy.queues)
			if (q instanceof Position)
				((Position) q).resetToTop();
	}

	@Override
	public void reloadListsPositions() {
		for (Q q : queueStrategy.queues)
			if (q instanceof Position)
				((Position) q).reloadListsPositions();
	}

	@Override
	public int getSize() {
		int size = 0;
		for (Q q : queueStrategy.queues)
			size += q.getSize();

		return size;
	}

	@Override
	public int getNumAvailableRecords(long checkTime) {
		int size = 0;
		for (Q q : queueStrategy.queues)
			size += q.getNumAvailableRecords(checkTime);

		return size;
	}

	@Override
	public Throwable getErrorCause() {
		return QueueStateUtils.getErrorCause(queueStrategy.queues);
	}

	@Override
	public long getSuspendTill() {
		return QueueStateUtils.getSuspendTill(queueStrategy.queues);
	}

	@Override
	public boolean isErroneous() {
		return QueueStateUtils.isErroneous(queueStrategy.queues);
	}

	@Override
	public boolean isSuspended() {
		return QueueStateUtils.isSuspended(queueStrategy.queues);
	}

	@Override
	public void destroy() {
		for (Q q : queueStrategy.queues)
			q.destroy();
	}

	@Override
	public void removeCampaignLists(List<CampaignListState> lists) {
		for (Q q : queueStrategy.queues)
			if (q instanceof CampaignListOrientedQueue) {
				((CampaignListOrientedQueue<NlmRecord>) q).removeCampaignLists(lists);
			}
	}
}
