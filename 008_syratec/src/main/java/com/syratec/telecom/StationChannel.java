package com.syratec.telecom;

/**
 * The channel of an agent station.
 */
public interface StationChannel {
}
