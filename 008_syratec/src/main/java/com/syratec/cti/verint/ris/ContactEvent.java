package com.syratec.cti.verint.ris;

/**
 * The contact events RIS is told of.
 */
public enum ContactEvent {
    /** Data (attributes) of the current contact. */
    DataEvent,
    /** Data of the last contact, once it ended. */
    DataEventLastCall,
    /**
     * Recording control events. The two data events above carry attributes instead.
     */
    PauseRecord,
    ResumeRecord
}
