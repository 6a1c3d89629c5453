/*
 * Kinds of station and call events the monitor can route.
 */
package com.syratec.sbcmonitor;

public enum StationEvents {
    STATION_CONNECTED,
    STATION_DISCONNECTED,
    CALL_PLACED,
    CALL_ANSWERRED,
    CALL_ENDED;
}
