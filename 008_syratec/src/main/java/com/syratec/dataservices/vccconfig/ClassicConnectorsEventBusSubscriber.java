/*
 * Relays classic connector create, update and remove notifications from an event bus as
 * ConfigChangeEvents. Each handler converts the event's classic connector and wraps it in the Avro
 * added, changed or removed connector event. The factory completes the envelope, and the result is
 * sunk alongside the object returned by the event's getConnector.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.ConfigChangeEvent;
import com.syratec.avro.config.EventType;
import com.syratec.avro.config.connector.Connector;
import com.syratec.avro.config.connector.ConnectorAddedEvent;
import com.syratec.avro.config.connector.ConnectorChangedEvent;
import com.syratec.avro.config.connector.ConnectorRemovedEvent;
import com.syratec.cc.conf.interfaces.events.connectors.classic.ClassicConnectorCreatedEvent;
import com.syratec.cc.conf.interfaces.events.connectors.classic.ClassicConnectorRemovedEvent;
import com.syratec.cc.conf.interfaces.events.connectors.classic.ClassicConnectorUpdatedEvent;
import com.syratec.cc.interfaces.ConnectorValue;
import com.google.common.eventbus.Subscribe;

import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.Builder;
import lombok.NonNull;

class ClassicConnectorsEventBusSubscriber extends ConfigEventBusSubscriber<ConnectorValue, Connector> {

    @Subscribe
    public void onConnectorCreated(ClassicConnectorCreatedEvent event) {
        // The sink's first argument comes from getConnector, while the converted payload comes
        // from getClassicConnector; the other two handlers follow the same split.
        sink(event.getConnector(), newConfigChangeEvent(
                new ConnectorAddedEvent(convert(event.getClassicConnector())),
                EventType.CONNECTOR_ADDED_EVENT));
    }

    @Subscribe
    public void onConnectorUpdated(ClassicConnectorUpdatedEvent event) {
        sink(event.getConnector(), newConfigChangeEvent(
                new ConnectorChangedEvent(convert(event.getClassicConnector())),
                EventType.CONNECTOR_CHANGED_EVENT));
    }

    @Subscribe
    public void onConnectorRemoved(ClassicConnectorRemovedEvent event) {
        sink(event.getConnector(), newConfigChangeEvent(
                new ConnectorRemovedEvent(convert(event.getClassicConnector())),
                EventType.CONNECTOR_REMOVED_EVENT));
    }

    /**
     * Lombok's builder routes through this constructor, so a null factory, converter or sink fails
     * at build time, before the base class stores them.
     */
    @Builder
    public ClassicConnectorsEventBusSubscriber(@NonNull ConfigEventFactory configEventFactory,
                                               @NonNull Function<ConnectorValue, Connector> converter,
                                               @NonNull BiConsumer<Object, ConfigChangeEvent> sink) {
        super(configEventFactory, converter, sink);
    }

}
