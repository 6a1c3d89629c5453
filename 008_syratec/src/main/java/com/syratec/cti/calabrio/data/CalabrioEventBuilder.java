/*
 * Fluent builder for CalabrioEvent: each setter returns the builder so calls chain, with one
 * setter per property that CalabrioEvent exposes.
 */
package com.syratec.cti.calabrio.data;

import com.syratec.cti.event.EventBuilder;

import java.util.Map;

public interface CalabrioEventBuilder extends EventBuilder<CalabrioEvent> {
    CalabrioEventBuilder setId(String id);

    CalabrioEventBuilder setTimestamp(long timestamp);

    CalabrioEventBuilder setEventType(EventType eventType);

    CalabrioEventBuilder setTenantId(long tenantId);

    CalabrioEventBuilder setParty(Party party);

    CalabrioEventBuilder setCall(Call call);

    CalabrioEventBuilder setMetadata(Map<MetadataName, String> metadata);
}
