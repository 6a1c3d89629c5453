/*
 * Builds the CDR session and ACD participant for a voicemail task from an injected CDRFactory, the
 * voicemail value and the call info. The session records the start time, a call type derived from
 * the voicemail, the voicemail's campaign and the CRM record id when there is one. The participant
 * is created on a session the caller passes in and carries the voicemail id, with the voicemail's
 * user group as its skill.
 */
package com.syratec.cc.acd.impl.cdr;

import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.vm.VoicemailUtils;
import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.ACDParticipantParams;
import com.syratec.inf.cdr.interfaces.CDRFactory;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.SessionParams;

import org.jetbrains.annotations.NotNull;

public final class VoicemailCdrFactory implements AcdCdrFactory
{
    private final CDRFactory cdrSessionFactory;
    private final VoicemailValue voicemail;
    private final CallInfo callInfo;

    public VoicemailCdrFactory( @NotNull final CDRFactory cdrSessionFactory,
                                @NotNull final VoicemailValue voicemail,
                                @NotNull final CallInfo callInfo )
    {
        this.cdrSessionFactory = cdrSessionFactory;
        this.callInfo = callInfo;
        this.voicemail = voicemail;
    }

    @Override
    @NotNull
    public CDRSession createCdrSession( final long startTime )
    {
        // The CRM id is null when the call info has no CRM record value; getCRMRecordValue is read
        // twice, once for the test and once for the id.
        return cdrSessionFactory.createSession(
                SessionParams.builder().setCreateTime( startTime )
                             .setType( VoicemailUtils.getVoicemailCallType( voicemail ) )
                             .setCampaignId( voicemail.getCampaignId() )
                             .setCrmId( callInfo.getCRMRecordValue() != null ? callInfo.getCRMRecordValue().getRecordID() : null )
                             .build() );
    }

    @Override
    @NotNull
    public ACDParticipant createAcdParticipant( @NotNull final CDRSession cdrSession, final long time )
    {
        // The participant is attached to the session passed in, not to a new one, and its skill is
        // the voicemail's user group id.
        return cdrSession.createACDParticipant(
                ACDParticipantParams.builder().setCreateTime( time )
                                    .setVoicemailId( voicemail.getId() )
                                    .setSkill( voicemail.getUserGroupId() )
                                    .build() );
    }
}
