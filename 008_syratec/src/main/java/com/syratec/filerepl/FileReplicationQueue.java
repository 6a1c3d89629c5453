/*
 * Declares a queue table name and one operation for adding replication items.
 */
package com.syratec.filerepl;

public interface FileReplicationQueue {
	public static final String FILE_REPLICATION_QUEUE_TABLE = "file_replication_queue";

	public void addRequestItem(ReplicationQueueItem queueItem);
}
