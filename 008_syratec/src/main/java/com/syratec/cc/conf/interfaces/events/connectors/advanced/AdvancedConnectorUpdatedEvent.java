/*
 * Advanced connector update event, reachable by listeners both as an advanced event and as a
 * generic ConnectorUpdatedEvent.
 */
package com.syratec.cc.conf.interfaces.events.connectors.advanced;

import com.syratec.cc.conf.interfaces.events.connectors.ConnectorUpdatedEvent;
import com.syratec.cc.interfaces.AdvancedConnectorValue;

public class AdvancedConnectorUpdatedEvent extends AdvancedConnectorEvent implements ConnectorUpdatedEvent {

    public AdvancedConnectorUpdatedEvent(AdvancedConnectorValue advancedConnector) {
        super(advancedConnector);
    }
}
