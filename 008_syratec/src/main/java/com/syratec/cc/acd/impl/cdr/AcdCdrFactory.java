package com.syratec.cc.acd.impl.cdr;

import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;

import org.jetbrains.annotations.NotNull;

/**
 * Builds CDR records for an ACD task from properties fixed when the factory is created.
 */
public interface AcdCdrFactory {

    /**
     * Creates new CDR session based on this AcdCdrFactory's properties
     * at the specified timestamp.
     * @param timestamp Session start time.
     * @return New CDR session.
     */
    @NotNull
    CDRSession createCdrSession(long timestamp);

    /**
     * Creates new ACD participant based on this AcdCdrFactory's properties
     * at the specified timestamp.
     * @param cdrSession CDR session to create the participant from.
     * @param timestamp Participant's enter time.
     * @return New ACD participant.
     */
    @NotNull
    ACDParticipant createAcdParticipant(@NotNull CDRSession cdrSession, long timestamp);

}
