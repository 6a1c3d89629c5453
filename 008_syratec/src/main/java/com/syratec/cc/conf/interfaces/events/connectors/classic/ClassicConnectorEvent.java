/*
 * Base for the classic connector events: it keeps the full classic value and converts it on
 * request into the light value that ConnectorEvent listeners expect.
 */
package com.syratec.cc.conf.interfaces.events.connectors.classic;

import com.syratec.cc.conf.interfaces.events.connectors.ConnectorEvent;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.ConnectorValue;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ClassicConnectorEvent implements ConnectorEvent {

    /**
     * The generated constructor throws NullPointerException on null, so getConnector never sees a
     * null value.
     */
    @Getter
    @NonNull
    private final ConnectorValue classicConnector;

    @Override
    public ConnectorLightValue getConnector() {
        return ConnectorLightValue.fromClassic(classicConnector);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (classicConnector=" + classicConnector + ")";
    }
}
