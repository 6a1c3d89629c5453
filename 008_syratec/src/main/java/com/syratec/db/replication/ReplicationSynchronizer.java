/*
 * Contract for blocking until a replica catches up, either to a target the implementation chooses
 * or to an explicit ReplicationPos. ReplicationWaitress implements it.
 */
package com.syratec.db.replication;

import com.syratec.inf.ReplicationPos;

public interface ReplicationSynchronizer {
    public static final String RCSID = "$Id: //development/8.0.6/mainframe/zion/source/java/com/syratec/db/replication/ReplicationSynchronizer.java#1 $";

    public void waitForReplication(long timeout) throws ReplicationException;

    public void waitForReplication(ReplicationPos replPos, long timeout) throws ReplicationException;
}
