/*
 * Turns list created, updated and removed events from a Guava EventBus into Avro list events,
 * converting each PDListValue with the injected converter. Each handler tags the Avro payload with
 * its matching EventType through newConfigChangeEvent and hands the result to sink, keyed by the
 * event's unconverted list.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.ConfigChangeEvent;
import com.syratec.avro.config.EventType;
import com.syratec.avro.config.list.List;
import com.syratec.avro.config.list.ListAddedEvent;
import com.syratec.avro.config.list.ListChangedEvent;
import com.syratec.cc.conf.interfaces.events.list.ListCreatedEvent;
import com.syratec.cc.conf.interfaces.events.list.ListRemovedEvent;
import com.syratec.cc.conf.interfaces.events.list.ListUpdatedEvent;
import com.syratec.cc.interfaces.PDListValue;
import com.google.common.eventbus.Subscribe;

import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.Builder;
import lombok.NonNull;

class ListEventBusSubscriber extends ConfigEventBusSubscriber<PDListValue, List> {
    @Builder
    public ListEventBusSubscriber(@NonNull ConfigEventFactory configEventFactory,
                                  @NonNull Function<PDListValue, List> converter,
                                  @NonNull BiConsumer<Object, ConfigChangeEvent> sink) {
        super(configEventFactory, converter, sink);
    }

    @Subscribe
    public void onListCreated(ListCreatedEvent event) {
        sink(event.getList(), newConfigChangeEvent(new ListAddedEvent(convert(event.getList())), EventType.LIST_ADDED_EVENT));
    }

    @Subscribe
    public void onListUpdated(ListUpdatedEvent event) {
        // The current list is passed before the previous one.
        sink(event.getList(), newConfigChangeEvent(new ListChangedEvent(convert(event.getList()), convert(event.getPrevList())), EventType.LIST_CHANGED_EVENT));
    }

    @Subscribe
    public void onListRemoved(ListRemovedEvent event) {
        // The fully qualified name is needed because the imported ListRemovedEvent is the incoming
        // bus event with the same simple name.
        sink(event.getList(), newConfigChangeEvent(new com.syratec.avro.config.list.ListRemovedEvent(convert(event.getList())), EventType.LIST_REMOVED_EVENT));
    }
}
