/*
 * Fills in CDR ACD participant records for calls, with the skills, channel participant and IVR
 * participant given at construction plus the caller's timestamp. It does not create sessions:
 * createCdrSession always throws, so the CDR session must already exist and be passed to
 * createAcdParticipant.
 */
package com.syratec.cc.acd.impl.cdr;

import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.ACDParticipantParams;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipant;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class CallCdrFactory implements AcdCdrFactory {

    private final Collection<Long> skills;
    private final ChannelParticipant channelParticipant;
    private final IVRParticipant ivrParticipant;

    public CallCdrFactory(
            Collection<Long> skills,
            ChannelParticipant channelParticipant,
            IVRParticipant ivrParticipant) {

        // Stored as given without null checks; the builder receives the same references on every
        // createAcdParticipant call.
        this.skills = skills;
        this.channelParticipant = channelParticipant;
        this.ivrParticipant = ivrParticipant;
    }

    @Override
    @NotNull
    public CDRSession createCdrSession(long timestamp) {
        // Call CDR Sessions are created within Call Manager
        throw new UnsupportedOperationException("Call CDR sessions should be created by Call Manager");
    }

    @Override
    @NotNull
    public ACDParticipant createAcdParticipant(@NotNull CDRSession cdrSession, long timestamp) {
        return cdrSession.createACDParticipant(ACDParticipantParams.builder()
                .setCreateTime(timestamp)
                .setCallToProcess(channelParticipant)
                .setSkillList(skills)
                .setIVR(ivrParticipant)
                .build());
    }
}
