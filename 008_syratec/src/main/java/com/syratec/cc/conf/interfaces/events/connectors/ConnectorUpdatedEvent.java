/*
 * Marker interface letting listeners treat classic and advanced connector updates alike.
 */
package com.syratec.cc.conf.interfaces.events.connectors;

public interface ConnectorUpdatedEvent extends ConnectorEvent {
}
