package com.syratec.cc.eventLog;

import java.io.Serializable;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * Local entries have uuid null and get their id from storage. Remote entries carry a uuid and id
 * -1.
 */
@ToString
@AllArgsConstructor
public class LogEntry implements Serializable {
    private static final long serialVersionUID = 8364812987896777508L;

    @Getter
    private long id;
    @Getter
    private long timestamp;
    @Getter
    private EventLogger.Source source;
    @Getter
    private long sourceId;
    @Getter
    private String message;
    @Getter
    private String details;
    @Getter
    private UUID uuid;

    /**
     * Constructor for new local entries: id 0 and no uuid.
     */
    LogEntry (long timestamp, EventLogger.Source source, long sourceId, String message, String details) {
        this(0, timestamp, source, sourceId, message, details, null);
    }
}
