/*
 * Common view of connector events, exposing either connector kind as a ConnectorLightValue.
 */
package com.syratec.cc.conf.interfaces.events.connectors;

import com.syratec.cc.interfaces.ConnectorLightValue;

public interface ConnectorEvent {
    ConnectorLightValue getConnector();
}
