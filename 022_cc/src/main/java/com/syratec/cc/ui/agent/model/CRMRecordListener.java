package com.syratec.cc.ui.agent.model;

/** Told of the contact record of a record manager: another record, a saved record. */
public interface CRMRecordListener {

    /** How a record was saved: added as a new record, or updated. */
    enum RecordSavedOption {
        ADDED,
        UPDATED
    }

    /**
     * Called after the shown record is set, started anew, reverted or saved. The manager calls it
     * outside its own lock, so a listener may call back into the manager.
     */
    void recordChanged(CRMRecordManager recordManager);

    /**
     * Called once for each save that reaches the server, just before the recordChanged that
     * follows the same save.
     */
    void recordSaved(CRMRecordManager recordManager, RecordSavedOption option);
}
