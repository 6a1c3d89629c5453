/*
 * Classic connector update event, reachable by listeners both as a classic event and as a generic
 * ConnectorUpdatedEvent.
 */
package com.syratec.cc.conf.interfaces.events.connectors.classic;

import com.syratec.cc.conf.interfaces.events.connectors.ConnectorUpdatedEvent;
import com.syratec.cc.interfaces.ConnectorValue;

public class ClassicConnectorUpdatedEvent extends ClassicConnectorEvent implements ConnectorUpdatedEvent {

    public ClassicConnectorUpdatedEvent(ConnectorValue classicConnector) {
        super(classicConnector);
    }
}
