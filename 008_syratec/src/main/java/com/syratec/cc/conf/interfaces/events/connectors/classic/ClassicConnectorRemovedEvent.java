/*
 * Classic connector removal event, reachable by listeners both as a classic event and as a generic
 * ConnectorRemovedEvent.
 */
package com.syratec.cc.conf.interfaces.events.connectors.classic;

import com.syratec.cc.conf.interfaces.events.connectors.ConnectorRemovedEvent;
import com.syratec.cc.interfaces.ConnectorValue;

public class ClassicConnectorRemovedEvent extends ClassicConnectorEvent implements ConnectorRemovedEvent {

    public ClassicConnectorRemovedEvent(ConnectorValue classicConnector) {
        super(classicConnector);
    }
}
