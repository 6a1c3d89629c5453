/*
 * Kinds of call event, set as a CalabrioEvent's event type.
 */
package com.syratec.cti.calabrio.data;

public enum EventType {
    RING,
    ANSWER,
    END,
    HOLD,
    RETRIEVE,
    TRANSFER,
    TRANSFERRED,
    CONF,
    PARK,
    RETRIEVEPARK,
    DISPOSE,
    DATAUPDATED,
    ;
}
