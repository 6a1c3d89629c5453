package com.syratec.cc.eventLog;

import com.syratec.cc.interfaces.EventLoggerException;

import java.util.UUID;

/**
 * The event log of a domain: messages about campaigns, profiles, dispositions, workflow rules and
 * connectors, kept in the domain's event log table (and, for advanced connectors, read from the
 * connectors statistics service).
 */
public interface EventLogger {

    /**
     * What a log entry is about; the integer is the value of the entry's source column.
     */
    enum Source {
        /**
         * These integers are stored in the source column, so existing ones must keep their values;
         * a new source needs a new number.
         */
        UNDEFINED(0),
        CAMPAIGN(1),
        PROFILE(2),
        DISPOSITION(3),
        WORKFLOW(4),
        CONNECTORS(5),
        ADVANCED_CONNECTORS(6);

        private final int value;

        Source(int value) {
            this.value = value;
        }

        /**
         * toInt and fromInt are inverses for every source.
         */
        public int toInt() {
            return value;
        }

        /**
         * UNDEFINED for a value no source has.
         */
        public static Source fromInt(int value) {
            for (Source source : values()) {
                if (source.value == value) {
                    return source;
                }
            }
            // A stored number that no source has reads back as UNDEFINED, which getLogMessages
            // takes as all sources.
            return UNDEFINED;
        }
    }

    /**
     * Adds an entry.
     *
     * @throws NotInitializedException after {@link #shutdownEventLogger()}
     */
    void log(Source source, long sourceId, String message, String details) throws IllegalArgumentException;

    /**
     * A page of entries, newest first.
     *
     * @param source             UNDEFINED for all sources
     * @param sourceId           -1 for all objects of the source
     * @param specifiedId        id of the entry the page continues from, -1 for the first page
     * @param specifiedTimestamp time of that entry, -1 for the first page
     * @param specifiedUuid      uuid of that entry when it came from advanced connectors
     * @throws NotInitializedException after {@link #shutdownEventLogger()}
     */
    ResultHolder getLogMessages(Source source, long sourceId, long specifiedId, long specifiedTimestamp,
                                UUID specifiedUuid, int countEntries)
            throws IllegalArgumentException, EventLoggerException;

    int getRecordsCount(Source source, long sourceId) throws EventLoggerException;

    /**
     * Writes the pending entries and stops taking new ones.
     */
    void shutdownEventLogger();
}
