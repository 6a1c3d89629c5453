package com.syratec.telecom.interfaces;

/**
 * A management operation on a telephony board.
 */
public enum ACBoardOperationType {
    START,
    STOP,
    RESTART,
    STATUS_REQUEST,
    /** Graceful shutdown for maintenance. */
    GR_FOR_MNT,
    /** Prepare the board for maintenance. */
    PREPARE_FOR_MNT
}
