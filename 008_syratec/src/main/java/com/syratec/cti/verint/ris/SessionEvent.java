package com.syratec.cti.verint.ris;

/**
 * The call session events RIS is told of.
 */
public enum SessionEvent {
    /**
     * Sent either with a call id or with a RIS session id (see SessionManagement).
     */
    Connected,
    Held,
    Retrieved,
    Conferenced,
    Transferred,
    Disconnected
}
