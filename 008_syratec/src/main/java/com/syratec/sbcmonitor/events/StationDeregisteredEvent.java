package com.syratec.sbcmonitor.events;

/**
 * Serialized with type "stationDeregistered"; it adds no fields beyond the base event.
 */
public class StationDeregisteredEvent extends BaseStationEvent {

    public StationDeregisteredEvent(String gcid, String callerHost) {
        super(gcid, callerHost);
    }
}
