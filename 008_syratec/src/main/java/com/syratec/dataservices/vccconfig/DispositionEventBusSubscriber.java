/*
 * Listens on an event bus for disposition create, update and remove events and republishes each
 * one as a ConfigChangeEvent. Each handler converts the disposition through the converter supplied
 * at construction. It wraps the result in the matching Avro added, changed or removed payload and
 * hands it to the sink together with the original disposition object. Event creation, conversion
 * and sinking are inherited from ConfigEventBusSubscriber.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.ConfigChangeEvent;
import com.syratec.avro.config.EventType;
import com.syratec.avro.config.disposition.DispositionValue;
import com.syratec.avro.config.disposition.DispositionValueAddedEvent;
import com.syratec.avro.config.disposition.DispositionValueChangedEvent;
import com.syratec.avro.config.disposition.DispositionValueRemovedEvent;
import com.syratec.cc.conf.interfaces.events.disposition.DispositionCreatedEvent;
import com.syratec.cc.conf.interfaces.events.disposition.DispositionRemovedEvent;
import com.syratec.cc.conf.interfaces.events.disposition.DispositionUpdatedEvent;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.google.common.eventbus.Subscribe;

import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.Builder;
import lombok.NonNull;

class DispositionEventBusSubscriber extends ConfigEventBusSubscriber<PDDispositionFullValue, DispositionValue> {

    @Builder
    public DispositionEventBusSubscriber(@NonNull ConfigEventFactory configEventFactory,
                                         @NonNull Function<PDDispositionFullValue, DispositionValue> converter,
                                         @NonNull BiConsumer<Object, ConfigChangeEvent> sink) {
        super(configEventFactory, converter, sink);
    }

    @Subscribe
    public void onDispositionCreated(DispositionCreatedEvent event) {

        sink(event.getDisposition(),
                newConfigChangeEvent(new DispositionValueAddedEvent(convert(event.getDisposition())),
                        EventType.DISPOSITION_ADDED_EVENT));
    }

    @Subscribe
    public void onDispositionUpdated(DispositionUpdatedEvent event) {

        // The current disposition is converted and passed first and the previous one second. The
        // sink receives only the current disposition as its first argument.
        sink(event.getDisposition(),
                newConfigChangeEvent(new DispositionValueChangedEvent(convert(event.getDisposition()), convert(event.getPrevDisposition())),
                        EventType.DISPOSITION_CHANGED_EVENT));
    }

    @Subscribe
    public void onDispositionRemoved(DispositionRemovedEvent event) {

        // Removal converts the whole removed disposition, so the payload carries all of its
        // fields, not just its id.
        sink(event.getDisposition(),
                newConfigChangeEvent(new DispositionValueRemovedEvent(convert(event.getDisposition())),
                        EventType.DISPOSITION_REMOVED_EVENT));
    }
}
