/*
 * Implements every CallTaskListener method with an empty body, so a listener can extend it and
 * override only the events it handles; events it does not override are ignored. Since the class is
 * concrete, any method added to CallTaskListener must also be added here or this class stops
 * compiling. Being a class, it takes up a subclass's single superclass.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.Address;

/** A call listener that does nothing; subclasses handle what they need. */
public class CallTaskListenerAdapter implements CallTaskListener {

    public void callInitiated(CallTask task, boolean autoAnswer) {
    }

    public void callInitiatingFailed(CallTask task) {
    }

    public void dialingStarted(CallTask task, Address address) {
    }

    public void incomingCallRingingStarted(CallTask task) {
    }

    public void incomingCallRingingCanceled(CallTask task) {
    }

    public void callAnswering(CallTask task) {
    }

    public void callAutoAnswering(CallTask task) {
    }

    public void callRejectedOrWithdrawn(CallTask task) {
    }

    public void callConnected(CallTask task) {
    }

    public void callStateChanged(CallTask task) {
    }

    public void callOnHold(CallTask task) {
    }

    public void callOffHold(CallTask task) {
    }

    public void callParked(CallTask task) {
    }

    public void callTransferred(CallTask task) {
    }

    public void callDisconnected(CallTask task) {
    }

    public void callAbandoned(CallTask task) {
    }

    /**
     * The timestamp is discarded; override to keep when after-call work started.
     */
    public void afterCallWorkStarted(CallTask task, long timestamp) {
    }

    public void callEndedByACW(CallTask task) {
    }

    public void callEnded(CallTask task) {
    }

    public void callInfoUpdated(CallTask task) {
    }

    public void callQualityUpdated(CallTask task) {
    }

    public void callCRMRecordChanged(CallTask task) {
    }

    public void callLoadedCRMRecordsChanged(CallTask task) {
    }

    /**
     * Consult and conference callbacks both receive the participant; neither default uses it.
     */
    public void consultCallConnected(CallTask task, ConferenceParticipant participant) {
    }

    public void consultCallDisconnected(CallTask task) {
    }

    public void conferenceCallConnected(CallTask task, ConferenceParticipant participant) {
    }

    /**
     * Override to react to a participant leaving; otherwise the participant passed in is dropped.
     */
    public void conferenceParticipantDisconnected(CallTask task, ConferenceParticipant participant) {
    }

    public void conferenceParticipantsChanged(CallTask task) {
    }

    public void recordingAllowed(CallTask task) {
    }

    public void recordingStarted(CallTask task) {
    }

    public void recordingStopped(CallTask task) {
    }
}
