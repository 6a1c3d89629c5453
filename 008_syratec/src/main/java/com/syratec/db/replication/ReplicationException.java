/*
 * Checked exception used across the replication package. Its constructors mirror those of
 * Exception, so a cause, a message, both or neither can be given.
 */
package com.syratec.db.replication;

public class ReplicationException extends Exception {
    private static final long serialVersionUID = 1914739408354724258L;
    private static final String RCSID = "$Id: //development/8.0.6/mainframe/zion/source/java/com/syratec/db/replication/ReplicationException.java#1 $";

    public ReplicationException(Throwable t) {
        super(t);
    }

    public ReplicationException(String message) {
        super(message);
    }

    public ReplicationException(String message, Throwable t) {
        super(message, t);
    }

    public ReplicationException() {
    }

}
