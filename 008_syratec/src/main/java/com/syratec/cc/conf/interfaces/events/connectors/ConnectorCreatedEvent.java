/*
 * Marker interface letting listeners treat classic and advanced connector creation alike.
 */
package com.syratec.cc.conf.interfaces.events.connectors;

public interface ConnectorCreatedEvent extends ConnectorEvent {
}
