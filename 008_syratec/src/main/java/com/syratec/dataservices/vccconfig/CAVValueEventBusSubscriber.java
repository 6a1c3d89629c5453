/*
 * Listens on a Guava EventBus for attached variable created, updated and removed events. Each
 * handler converts the variable values with the injected converter and wraps them in the matching
 * Avro record. A create carries only the current value and a removal only the previous one. An
 * update carries both the previous and current values. The ConfigChangeEvent built by the base
 * class goes to the sink, keyed by the event's current variable value.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.ConfigChangeEvent;
import com.syratec.avro.config.EventType;
import com.syratec.avro.config.av.AVChangedEvent;
import com.syratec.avro.config.av.AVCreatedEvent;
import com.syratec.avro.config.av.AVRemovedEvent;
import com.syratec.avro.config.av.AttachedVariable;
import com.syratec.cc.conf.interfaces.events.cav.CAVCreatedEvent;
import com.syratec.cc.conf.interfaces.events.cav.CAVRemovedEvent;
import com.syratec.cc.conf.interfaces.events.cav.CAVUpdatedEvent;
import com.syratec.cc.interfaces.CAVFullValue;
import com.google.common.eventbus.Subscribe;

import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.Builder;
import lombok.NonNull;

public class CAVValueEventBusSubscriber extends ConfigEventBusSubscriber<CAVFullValue, AttachedVariable> {

    /**
     * The Lombok builder targets this constructor, and a null argument throws NullPointerException
     * before the base is set up.
     */
    @Builder
    public CAVValueEventBusSubscriber(
        @NonNull ConfigEventFactory configEventFactory,
        @NonNull Function<CAVFullValue, AttachedVariable> converter,
        @NonNull BiConsumer<Object, ConfigChangeEvent> sink) {
        super(configEventFactory, converter, sink);
    }

    @Subscribe
    public void onCAVAdded(CAVCreatedEvent event) {
        sink(event.getCavValue(), newConfigChangeEvent(
            AVCreatedEvent.newBuilder()
                .setCurrent(convert(event.getCavValue()))
                .build(),
            EventType.AV_CREATED_EVENT));
    }

    @Subscribe
    public void onCAVChanged(CAVUpdatedEvent event) {
        // Both values are converted before anything is sent, so if either conversion fails the
        // event is dropped as a whole.
        sink(event.getCavValue(), newConfigChangeEvent(
            AVChangedEvent.newBuilder()
                .setPrevious(convert(event.getPrevCavValue()))
                .setCurrent(convert(event.getCavValue()))
                .build(),
            EventType.AV_CHANGED_EVENT));
    }

    @Subscribe
    public void onCAVRemoved(CAVRemovedEvent event) {
        // The removed value goes in the previous slot and current is left unset, mirroring a
        // create, which sets only current.
        sink(event.getCavValue(), newConfigChangeEvent(
            AVRemovedEvent.newBuilder()
                .setPrevious(convert(event.getCavValue()))
                .build(),
            EventType.AV_REMOVED_EVENT));
    }
}
