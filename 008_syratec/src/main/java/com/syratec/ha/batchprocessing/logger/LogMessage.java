/*
 * Immutable log record tied to one batch and scoped to the whole system, to a group or to a
 * domain. The three static factories set at most one of the group and domain ids and leave the
 * other null, and type() works out the scope from those two ids. Code outside the package must use
 * the factories, because the constructor is package-private.
 */
package com.syratec.ha.batchprocessing.logger;

import java.time.Instant;

public class LogMessage implements ILogMessage {

    private final long batchId;
    private final Long domainId;
    private final Long groupId;
    private final Instant timestamp;
    private final Level level;
    private final String message;

    /**
     * Takes groupId before domainId, the reverse of the field order. The timestamp arrives as
     * epoch milliseconds and is kept as an Instant.
     */
    LogMessage(final long batchId, Long groupId, Long domainId, final long timestamp, Level level, String message) {
        this.batchId = batchId;
        this.domainId = domainId;
        this.groupId = groupId;
        this.timestamp = Instant.ofEpochMilli(timestamp);
        this.level = level;
        this.message = message;
    }

    @Override
    public long batchId() {
        return batchId;
    }

    @Override
    public Long domainId() {
        return domainId;
    }

    @Override
    public Instant timestamp() {
        return timestamp;
    }

    @Override
    public Long groupId() {
        return groupId;
    }

    @Override
    public Type type() {
        // Group messages also report DOMAIN. Only a record with both ids null, as built by
        // systemMessage, is SYSTEM.
        if (domainId == null && groupId == null) {
            return Type.SYSTEM;
        }
        return Type.DOMAIN;
    }

    @Override
    public Level level() {
        return level;
    }

    @Override
    public String message() {
        return message;
    }

    public static LogMessage groupMessage(final long batchId, Long groupId, final long timestamp, Level level, String message) {
        return new LogMessage(batchId, groupId, null, timestamp, level, message);
    }

    public static LogMessage domainMessage(final long batchId, Long domainId, final long timestamp, Level level, String message) {
        return new LogMessage(batchId, null, domainId, timestamp, level, message);
    }

    public static LogMessage systemMessage(final long batchId,
                                           final long timestamp,
                                           Level level,
                                           String message) {
        return new LogMessage(batchId, null, null, timestamp, level, message);
    }

}
