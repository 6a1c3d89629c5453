/*
 * Receives state changes, database-read events and empty-status changes from QueueStateNotifier,
 * each tagged with the originating QueueState.
 */
package com.syratec.cc.campaign.nlm.queues;

public interface QueueStateOwner {

	void onChanged(QueueState queueState);

	void onReadRecordsFromDb(QueueState queueState);

	void onBeforeRunReadRecordsFromDb(QueueState queueState);

	void onQueuesEmptyStatusChanged(QueueState queueState, boolean isEmpty);
}
