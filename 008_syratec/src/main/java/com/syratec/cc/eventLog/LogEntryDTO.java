package com.syratec.cc.eventLog;

import java.time.ZonedDateTime;
import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An entry of the connectors statistics service, as its JSON gives it.
 */
@Data
@NoArgsConstructor
public class LogEntryDTO {

    /**
     * Field names must match the keys of the service's JSON; Lombok generates the accessors.
     */
    private UUID uuid;

    private ZonedDateTime datetime;

    private String message;

    private String details;
}
