/*
 * Implements every PreviewTaskListener callback with an empty body. A subclass, such as the
 * anonymous one in PreviewTimerManager, then overrides only the events it reacts to and ignores
 * the rest.
 */
package com.syratec.cc.ui.agent.model;

/** A preview listener that does nothing; subclasses handle what they need. */
public class PreviewTaskListenerAdapter implements PreviewTaskListener {

    public void previewInitiated(PreviewTask task) {
    }

    public void previewStateChanged(PreviewTask task) {
    }

    public void previewCRMRecordChanged(PreviewTask task) {
    }

    public void numberRestrictionsChanged(PreviewTask task) {
    }

    public void previewDialingStarted(PreviewTask task) {
    }

    public void previewDialingFailed(PreviewTask task) {
    }

    public void previewCallInitiated(PreviewTask task) {
    }

    public void previewRenewed(PreviewTask task) {
    }

    public void previewAbandoned(PreviewTask task) {
    }

    public void previewEnded(PreviewTask task) {
    }
}
