/*
 * Enumerates the three on-hold recording choices: AGENT, NETWORK and NONE.
 */
package com.syratec.cc.interfaces;

public enum RecordOnHoldType {
    AGENT,
    NETWORK,
    NONE
}
