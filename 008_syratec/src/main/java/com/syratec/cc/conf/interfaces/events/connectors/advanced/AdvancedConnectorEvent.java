/*
 * Base for the advanced connector events: it keeps the full advanced value and converts it on
 * request into the light value that ConnectorEvent listeners expect.
 */
package com.syratec.cc.conf.interfaces.events.connectors.advanced;

import com.syratec.cc.conf.interfaces.events.connectors.ConnectorEvent;
import com.syratec.cc.interfaces.AdvancedConnectorValue;
import com.syratec.cc.interfaces.ConnectorLightValue;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AdvancedConnectorEvent implements ConnectorEvent {

    /**
     * The generated constructor throws NullPointerException on null, so getConnector never sees a
     * null value.
     */
    @Getter
    @NonNull
    private final AdvancedConnectorValue advancedConnector;

    /**
     * Converts through ConnectorLightValue.fromAdvanced on every call rather than storing the
     * result.
     */
    @Override
    public ConnectorLightValue getConnector() {
        return ConnectorLightValue.fromAdvanced(advancedConnector);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (advancedConnector=" + advancedConnector + ")";
    }
}
