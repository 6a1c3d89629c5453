/*
 * Listens on a Guava EventBus for advanced connector created, updated and removed events. Each
 * handler converts the event's advanced connector with the injected converter. It wraps the result
 * in the matching Avro added, changed or removed record. Then it builds a ConfigChangeEvent with
 * the matching EventType through the base class and passes that to the sink. The sink is keyed by
 * the event's plain connector rather than by the converted advanced one.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.ConfigChangeEvent;
import com.syratec.avro.config.EventType;
import com.syratec.avro.config.connector.Connector;
import com.syratec.avro.config.connector.ConnectorAddedEvent;
import com.syratec.avro.config.connector.ConnectorChangedEvent;
import com.syratec.avro.config.connector.ConnectorRemovedEvent;
import com.syratec.cc.conf.interfaces.events.connectors.advanced.AdvancedConnectorCreatedEvent;
import com.syratec.cc.conf.interfaces.events.connectors.advanced.AdvancedConnectorRemovedEvent;
import com.syratec.cc.conf.interfaces.events.connectors.advanced.AdvancedConnectorUpdatedEvent;
import com.syratec.cc.interfaces.AdvancedConnectorValue;
import com.google.common.eventbus.Subscribe;

import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.Builder;
import lombok.NonNull;

class AdvancedConnectorsEventBusSubscriber
    extends ConfigEventBusSubscriber<AdvancedConnectorValue, Connector> {

    @Builder
    public AdvancedConnectorsEventBusSubscriber(
        @NonNull ConfigEventFactory configEventFactory,
        @NonNull Function<AdvancedConnectorValue, Connector> converter,
        @NonNull BiConsumer<Object, ConfigChangeEvent> sink) {
        super(configEventFactory, converter, sink);
    }

    @Subscribe
    public void onConnectorCreated(AdvancedConnectorCreatedEvent event) {
        // Conversion runs before sink, so an exception from the converter means nothing is sent
        // for this event.
        sink(event.getConnector(), newConfigChangeEvent(
            new ConnectorAddedEvent(convert(event.getAdvancedConnector())),
            EventType.CONNECTOR_ADDED_EVENT));
    }

    @Subscribe
    public void onConnectorUpdated(AdvancedConnectorUpdatedEvent event) {
        sink(event.getConnector(), newConfigChangeEvent(
            new ConnectorChangedEvent(convert(event.getAdvancedConnector())),
            EventType.CONNECTOR_CHANGED_EVENT));
    }

    @Subscribe
    public void onConnectorRemoved(AdvancedConnectorRemovedEvent event) {
        // Removal still converts the full advanced connector, so the removed record carries the
        // whole connector and not just its id.
        sink(event.getConnector(), newConfigChangeEvent(
            new ConnectorRemovedEvent(convert(event.getAdvancedConnector())),
            EventType.CONNECTOR_REMOVED_EVENT));
    }
}
