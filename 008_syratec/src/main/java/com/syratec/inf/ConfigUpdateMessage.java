package com.syratec.inf;

import com.syratec.dccom.DCComReplicationDependedMessage;
import com.syratec.dccom.ReplicationPositionProvider;

/**
 * Base of the messages that tell the other hosts and data centers about a configuration change.
 * It carries the replication position of the change, so a receiver can wait until its database
 * has it, and what sent it (for the logs).
 */
public class ConfigUpdateMessage extends DCComReplicationDependedMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as text, so the message stays serializable whatever sent it.
     */
    private final String source;

    /**
     * Takes the current replication position of the application database: create the message
     * after the change was committed.
     */
    public ConfigUpdateMessage(Object source) {
        super();
        this.source = describe(source);
    }

    public ConfigUpdateMessage(Object source, ReplicationPositionProvider replicationPositionProvider) {
        // Takes its replication position from the given provider rather than the application
        // database.
        super(replicationPositionProvider);
        this.source = describe(source);
    }

    private static String describe(Object source) {
        // Null or a text stays as is; any other object gives its class name, e.g. a com.x.Foo
        // sender gives "com.x.Foo".
        if (source == null || source instanceof String) {
            return (String) source;
        }
        return source.getClass().getName();
    }

    /** What sent the message: the text given, or the class of the sending object. */
    public String getSource() {
        return source;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[source=" + source + "]";
    }
}
