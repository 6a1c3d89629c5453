/*
 * Declares notifications of a user's resource changes, sent around the change or queued
 * asynchronously, and a wait for replication to reach a position.
 */
package com.syratec.inf.dc;

import com.syratec.inf.ReplicationPos;

import java.util.List;

public interface DCNotifier {

	void notifyDataModificationStarted(Long dcUserId, List<? extends Resource> resources);

	void notifyDataModificationCompleted(Long dcUserId, List<? extends Resource> resources);

	void notifyAsyncAboutDataModification(Long dcUserId, List<? extends Resource> resources) throws QueueFullException;

	void waitReplication(Long currentDataCenterId, Long currentUserId, ReplicationPos replicationPos, long currentTime);
}
