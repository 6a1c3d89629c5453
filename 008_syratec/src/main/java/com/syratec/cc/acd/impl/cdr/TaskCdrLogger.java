/*
 * Declares the callbacks through which a task records call-detail segments as it is queued to the
 * ACD, offered to an agent, rings, is accepted and completes. It also exposes the CDR session and
 * the agent and other participants, and lets the session be split at a given time.
 * ACD_REASON_TO_CDR turns the ACD leave cause passed to these callbacks into the segment event to
 * record.
 */
package com.syratec.cc.acd.impl.cdr;

import com.syratec.cc.acd.impl.CDREventProcessor;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.AgentStationInfo;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.google.common.collect.ImmutableMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TaskCdrLogger
{
    /**
     * Each listed leave cause maps to the segment event of the same name, except CANCELLED, which
     * is recorded as DISCONNECTED. A cause with no entry makes get return null, so callers must
     * handle that case.
     */
    static final ImmutableMap<CDREventProcessor.LeaveCause, SegmentEvent> ACD_REASON_TO_CDR = ImmutableMap.<CDREventProcessor.LeaveCause, SegmentEvent>builder()
                                                                                                          .put( CDREventProcessor.LeaveCause.REJECTED, SegmentEvent.REJECTED )
                                                                                                          .put( CDREventProcessor.LeaveCause.RING_TIMEOUT, SegmentEvent.RING_TIMEOUT )
                                                                                                          .put( CDREventProcessor.LeaveCause.SWITCHED_NOT_READY, SegmentEvent.SWITCHED_NOT_READY )
                                                                                                          .put( CDREventProcessor.LeaveCause.ERROR_WHILE_DIALING, SegmentEvent.ERROR_WHILE_DIALING )
                                                                                                          .put( CDREventProcessor.LeaveCause.QUEUE_TIMEOUT, SegmentEvent.QUEUE_TIMEOUT )
                                                                                                          .put( CDREventProcessor.LeaveCause.CANCELLED, SegmentEvent.DISCONNECTED )
                                                                                                          .put( CDREventProcessor.LeaveCause.ANSWERED, SegmentEvent.ANSWERED )
                                                                                                          .put( CDREventProcessor.LeaveCause.SENT_TO_VOICEMAIL, SegmentEvent.SENT_TO_VOICEMAIL )
                                                                                                          .build();

    CDRSession getCdrSession();

    AgentParticipant getAgentParticipant();

    void setAgentParticipant( @NotNull final AgentParticipant agentParticipant );

    CDRParticipant getOtherParticipant();

    /**
     * Takes the moment of the split in milliseconds and returns a CDRSession.
     */
    CDRSession splitCdrSession( long currentTimeMillis );

    /**
     * The cause is nullable, so implementations must accept a queue entry that carries no leave
     * cause.
     */
    void onQueuedToAcd( @Nullable CDREventProcessor.LeaveCause cause );

    /**
     * The agent record id and station info are required, while the user group id may be null.
     */
    void onQueuedToAgent( @NotNull final Long agentRecordId,
                          @Nullable final Long userGroupRecordId,
                          @NotNull final AgentStationInfo agentStationInfo );

    void onRingingStarted();

    void onAccepted();

    /**
     * Unlike onQueuedToAcd, a cause is required here; it is the key looked up in
     * ACD_REASON_TO_CDR.
     */
    void onCompleted( @NotNull final CDREventProcessor.LeaveCause cause );
}
