/*
 * Advanced connector creation event; its base class and the ConnectorCreatedEvent interface let
 * listeners catch it by connector kind or as any connector creation.
 */
package com.syratec.cc.conf.interfaces.events.connectors.advanced;

import com.syratec.cc.conf.interfaces.events.connectors.ConnectorCreatedEvent;
import com.syratec.cc.interfaces.AdvancedConnectorValue;

public class AdvancedConnectorCreatedEvent extends AdvancedConnectorEvent implements ConnectorCreatedEvent {

    public AdvancedConnectorCreatedEvent(AdvancedConnectorValue advancedConnector) {
        super(advancedConnector);
    }
}
