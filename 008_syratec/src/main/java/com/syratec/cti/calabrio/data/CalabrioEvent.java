/*
 * Read-only view of a call event for one party, carrying its ID, timestamp, tenant, event type,
 * call and metadata; Field names these properties.
 */
package com.syratec.cti.calabrio.data;

import com.syratec.cti.event.Event;

import java.util.Map;

public interface CalabrioEvent extends Event {
    public enum Field {
        id,
        timestamp,
        eventType,
        tenantId,
        party,
        call,
        metadata
    }

    String getId();

    long getTimestamp();

    long getTenantId();

    EventType getEventType();

    Party getParty();

    Call getCall();

    Map<MetadataName, String> getMetadata();
}
