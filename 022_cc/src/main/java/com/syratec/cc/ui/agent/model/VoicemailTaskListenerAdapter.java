/*
 * Gives every VoicemailTaskListener method an empty body, so a subclass overrides only the events
 * it needs.
 */
package com.syratec.cc.ui.agent.model;

/** A voicemail listener that does nothing; subclasses handle what they need. */
public class VoicemailTaskListenerAdapter implements VoicemailTaskListener {

    public void voicemailDelivered(VoicemailTask task) {
    }

    /**
     * The mode is AUTO also for a voicemail that was already under way when its task was built.
     */
    public void voicemailAccepted(VoicemailTask task, VoicemailTask.AcceptMode mode) {
    }

    public void voicemailStateChanged(VoicemailTask task) {
    }

    public void voicemailPostponed(VoicemailTask task) {
    }

    public void voicemailResumed(VoicemailTask task) {
    }

    public void voicemailCRMRecordChanged(VoicemailTask task) {
    }

    public void voicemailLoadedCRMRecordsChanged(VoicemailTask task) {
    }

    public void voicemailEnded(VoicemailTask task) {
    }
}
