/*
 * Reasons passed to onStationUnavailable when a station cannot be provided.
 */
package com.syratec.cc.acd.impl;

public enum StationResult {
    NO_STATION, CANNOT_MAKE_IT, OCCUPIED, NO_ANSWER, DIAL_ERROR;
}
