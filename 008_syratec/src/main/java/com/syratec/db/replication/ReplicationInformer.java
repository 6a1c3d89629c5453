/*
 * Contract for querying a slave: block until a logged file and position is reached, or report its
 * current delay.
 */
package com.syratec.db.replication;

public interface ReplicationInformer {
    public void waitForReplication(String loggedFile, long loggedPosition, int timeout) throws ReplicationException;

    public long getReplicationDelay() throws ReplicationException;
}
