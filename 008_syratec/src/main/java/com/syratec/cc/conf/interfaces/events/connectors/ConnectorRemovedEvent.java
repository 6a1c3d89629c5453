/*
 * Marker interface letting listeners treat classic and advanced connector removal alike.
 */
package com.syratec.cc.conf.interfaces.events.connectors;

public interface ConnectorRemovedEvent extends ConnectorEvent {
}
