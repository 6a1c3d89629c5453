/*
 * Classic connector creation event, reachable by listeners both as a classic event and as a
 * generic ConnectorCreatedEvent.
 */
package com.syratec.cc.conf.interfaces.events.connectors.classic;

import com.syratec.cc.conf.interfaces.events.connectors.ConnectorCreatedEvent;
import com.syratec.cc.interfaces.ConnectorValue;

public class ClassicConnectorCreatedEvent extends ClassicConnectorEvent implements ConnectorCreatedEvent {

    public ClassicConnectorCreatedEvent(ConnectorValue classicConnector) {
        super(classicConnector);
    }
}
