/*
 * Callback contract for the life of a CallTask, from initiation through ringing, connection, hold,
 * park, transfer, conference and recording to after-call work and the end. Every method receives
 * the task concerned; implementers must supply all of them, or extend CallTaskListenerAdapter
 * instead.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.Address;

/** Told of what happens to a call. */
public interface CallTaskListener {

    void callInitiated(CallTask task, boolean autoAnswer);

    void callInitiatingFailed(CallTask task);

    void dialingStarted(CallTask task, Address address);

    void incomingCallRingingStarted(CallTask task);

    void incomingCallRingingCanceled(CallTask task);

    void callAnswering(CallTask task);

    void callAutoAnswering(CallTask task);

    void callRejectedOrWithdrawn(CallTask task);

    void callConnected(CallTask task);

    void callStateChanged(CallTask task);

    void callOnHold(CallTask task);

    void callOffHold(CallTask task);

    void callParked(CallTask task);

    void callTransferred(CallTask task);

    void callDisconnected(CallTask task);

    void callAbandoned(CallTask task);

    /**
     * The start of after-call work arrives as a raw long, separate from the task.
     */
    void afterCallWorkStarted(CallTask task, long timestamp);

    void callEndedByACW(CallTask task);

    void callEnded(CallTask task);

    void callInfoUpdated(CallTask task);

    void callQualityUpdated(CallTask task);

    void callCRMRecordChanged(CallTask task);

    void callLoadedCRMRecordsChanged(CallTask task);

    /**
     * Consult and conference connections carry the joining participant, while
     * consultCallDisconnected carries none.
     */
    void consultCallConnected(CallTask task, ConferenceParticipant participant);

    void consultCallDisconnected(CallTask task);

    void conferenceCallConnected(CallTask task, ConferenceParticipant participant);

    void conferenceParticipantDisconnected(CallTask task, ConferenceParticipant participant);

    /**
     * Reports only that the set of participants changed, without naming which ones.
     */
    void conferenceParticipantsChanged(CallTask task);

    void recordingAllowed(CallTask task);

    void recordingStarted(CallTask task);

    void recordingStopped(CallTask task);
}
