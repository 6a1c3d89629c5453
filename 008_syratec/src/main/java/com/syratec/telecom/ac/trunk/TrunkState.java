package com.syratec.telecom.ac.trunk;

/**
 * The state of a trunk of a board.
 */
public enum TrunkState {
    /**
     * Every trunk starts out STOPPED.
     */
    STOPPED,
    STARTED,
    IN_SERVICE
}
