/*
 * Signals a replication wait that ran out of time. Its message is fixed.
 */
package com.syratec.db.replication;

public class ReplicationTimeoutException extends ReplicationException {
    public ReplicationTimeoutException() {
        super("Timeout occured waiting for replication");
    }
}
