package com.syratec.cc.ui.agent.model;

/** A record listener that does nothing; subclasses handle what they need. */
public class CRMRecordListenerAdapter implements CRMRecordListener {

    /**
     * Empty, so a subclass overrides only the event it needs.
     */
    public void recordChanged(CRMRecordManager recordManager) {
    }

    public void recordSaved(CRMRecordManager recordManager, RecordSavedOption option) {
    }
}
