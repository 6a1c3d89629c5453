/*
 * Builds ConfigChangeEvent envelopes around a payload, taking the header from a function of the
 * event name and a fresh source from the supplier on every call.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.ConfigChangeEvent;
import com.syratec.avro.config.EventType;
import com.syratec.avro.event.common.EventHeader;
import com.syratec.avro.event.common.EventSource;

import java.util.function.Function;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class ConfigEventFactory {

    @NonNull
    private final Function<String, EventHeader> eventHeader;
    @NonNull
    private final Supplier<EventSource> eventSource;

    public <T> ConfigChangeEvent newConfigChangeEvent(T event, EventType type) {
        return ConfigChangeEvent.newBuilder()
                                .setHeader(eventHeader.apply(eventName(ConfigChangeEvent.class, event)))
                                .setSource(eventSource.get())
                                .setEvent(event)
                                .setType(type)
                                .build();
    }


    /**
     * Joins simple names with a dot, so a CampaignAddedEvent payload under ConfigChangeEvent gives
     * ConfigChangeEvent.CampaignAddedEvent. The event must be non-null because its class is read.
     */
    public static String eventName(Class<?> group, Object event) {
        return group.getSimpleName() + '.' + event.getClass().getSimpleName();
    }
}
