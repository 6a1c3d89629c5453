/*
 * Defines the common shape of station events read and written as JSON by Jackson. Each event
 * carries a fixed version, a gcid and a caller host. A "type" property names the concrete
 * subclass, and four subclasses are registered against their JSON type names.
 */
package com.syratec.sbcmonitor.events;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        property = "type",
        include = JsonTypeInfo.As.PROPERTY
)
@JsonSubTypes(
        {
                @JsonSubTypes.Type(value = StationRegisteredEvent.class, name = "stationRegistered"),
                @JsonSubTypes.Type(value = StationDeregisteredEvent.class, name = "stationDeregistered"),
                @JsonSubTypes.Type(value = CallStartedEvent.class, name = "activityStarted"),
                @JsonSubTypes.Type(value = CallEndedEvent.class, name = "activityStopped")
        }
)
public abstract class BaseStationEvent {

    private static final Long EVENT_VERSION = 2L;

    // Because this field is initialized here, the Lombok constructor takes only gcid and
    // callerHost, which is what the subclasses pass. Every instance therefore reports version 2.
    private final Long version = EVENT_VERSION;
    private final String gcid;
    // This field is written to and read from JSON under the name sbcHost, not callerHost.
    @JsonProperty("sbcHost")
    private final String callerHost;
}
