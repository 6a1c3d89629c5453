/*
 * ReplicationException subtype that SqlHelper.getMasterPos throws when SHOW MASTER STATUS returns
 * no row or fails with an SQLException.
 */
package com.syratec.db.replication;

public class ReplicationStoppedException extends ReplicationException{
    public ReplicationStoppedException(String message) {
        super(message);
    }

    public ReplicationStoppedException(Throwable throwable) {
        super(throwable);
    }

    public ReplicationStoppedException() {       
    }
}
