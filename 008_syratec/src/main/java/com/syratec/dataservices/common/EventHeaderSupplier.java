/*
 * Produces Avro EventHeader records that share fixed application, domain, host and cloud fields
 * and get a new event id, timestamp and prefixed name on each request. The constructor fills one
 * builder with the fixed fields once. newEventHeader sets the per-event fields on that same
 * builder and builds it, so each call overwrites the values left by the previous call.
 */
package com.syratec.dataservices.common;

import com.syratec.avro.event.common.CloudAppInfo;
import com.syratec.avro.event.common.EventHeader;
import com.syratec.avro.event.common.HostInfo;
import com.syratec.util.GUIDGenerator;

import java.time.Clock;

import lombok.NonNull;

public class EventHeaderSupplier {

    private final Clock clock;

    private final GUIDGenerator guidGenerator;

    private final HostInfo hostInfo;

    private final CloudAppInfo cloudAppInfo;

    final private EventHeader.Builder eventHeaderBuilder;

    private final String eventNamePrefix;

    EventHeaderSupplier(@NonNull EventHeaderInfo eventHeaderInfo,
                        @NonNull String applicationName,
                        @NonNull String eventNamePrefix,
                        @NonNull Clock clock,
                        @NonNull GUIDGenerator guidGenerator) {
        this.clock = clock;
        this.guidGenerator = guidGenerator;
        this.eventNamePrefix = eventNamePrefix;

        hostInfo = HostInfo.newBuilder()
                .setDataCenterId(eventHeaderInfo.getDataCenterId())
                .setHostName(eventHeaderInfo.getHostname())
                .build();
        // The zone is set to the empty string.
        cloudAppInfo = CloudAppInfo.newBuilder()
                .setZone("")
                .build();

        eventHeaderBuilder = EventHeader.newBuilder()
                .setApplicationName(applicationName)
                .setDomainId(String.valueOf(eventHeaderInfo.getDomainId()))
                .setHostInfo(hostInfo)
                .setCloudAppInfo(cloudAppInfo);
    }

    public EventHeaderSupplier(EventHeaderInfo eventHeaderInfo, String applicationName) {
        // An empty prefix leaves event names unchanged.
        this(eventHeaderInfo, applicationName, "", Clock.systemUTC(), GUIDGenerator.getSingleton());
    }

    /**
     * With prefix "ab." and name "Login", the event name is "ab.Login".
     */
    public EventHeader newEventHeader(String eventName) {
        return eventHeaderBuilder
                .setEventId(guidGenerator.createGUID())
                .setEventTimestamp(clock.instant())
                .setEventName(eventNamePrefix + eventName)
                .build();
    }

}
