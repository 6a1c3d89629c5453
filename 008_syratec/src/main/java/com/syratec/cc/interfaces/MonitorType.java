/*
 * Lists the five monitor modes as enum constants.
 */
package com.syratec.cc.interfaces;

public enum MonitorType {
    BARGE_IN,
    FAKE,
    OFF,
    SILENCE,
    WHISPERING
}
