/*
 * Converts a station ID, given its station type name, to another string.
 */
package com.syratec.cti.verint;

public interface StationMapper {

    String convert(String stationId, String stationType);

}
