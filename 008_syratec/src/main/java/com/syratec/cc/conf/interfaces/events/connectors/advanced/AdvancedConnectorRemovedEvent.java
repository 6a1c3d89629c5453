/*
 * Advanced connector removal event, reachable by listeners both as an advanced event and as a
 * generic ConnectorRemovedEvent.
 */
package com.syratec.cc.conf.interfaces.events.connectors.advanced;

import com.syratec.cc.conf.interfaces.events.connectors.ConnectorRemovedEvent;
import com.syratec.cc.interfaces.AdvancedConnectorValue;

public class AdvancedConnectorRemovedEvent extends AdvancedConnectorEvent implements ConnectorRemovedEvent {

    public AdvancedConnectorRemovedEvent(AdvancedConnectorValue advancedConnector) {
        super(advancedConnector);
    }
}
