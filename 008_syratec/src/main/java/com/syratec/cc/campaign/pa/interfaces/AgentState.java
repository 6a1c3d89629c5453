/*
 * Three agent states; the mask 0x7 sets bits 0–2, one per ordinal.
 */
package com.syratec.cc.campaign.pa.interfaces;

public enum AgentState {
    AVAILABLE,
    NOT_AVAILABLE,
    BUSY;

    public static final int ALL_STATES_ORDINAL_MASK = 0x7;

}
