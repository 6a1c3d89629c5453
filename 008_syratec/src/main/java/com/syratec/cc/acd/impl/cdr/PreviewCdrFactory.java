/*
 * Builds CDR sessions and ACD participants for preview tasks from a CDR factory, a task id,
 * skills, a list id and call information. The constructor reads the call type, campaign id and
 * optional CRM record id from the call info once; createCdrSession and createAcdParticipant then
 * combine those stored values with the timestamp they are given.
 */
package com.syratec.cc.acd.impl.cdr;

import com.syratec.cc.interfaces.CallInfo;
import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.ACDParticipantParams;
import com.syratec.inf.cdr.interfaces.CDRFactory;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.SessionParams;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class PreviewCdrFactory implements AcdCdrFactory {

    private final CDRFactory cdrSessionFactory;
    private final CallType callType;
    private final long listId;
    private final long campaignId;
    private final String taskId;
    private final Collection<Long> skills;
    private final Long crmId;

    public PreviewCdrFactory(
            @NotNull CDRFactory cdrSessionFactory,
            @NotNull String taskId,
            @NotNull Collection<Long> skills,
            long listId,
            @NotNull CallInfo callInfo) {

        this.cdrSessionFactory = cdrSessionFactory;
        this.taskId = taskId;
        this.skills = skills;
        this.listId = listId;

        // Masking keeps only the low 8 bits as an unsigned value from 0 to 255, so only a value
        // whose low byte is 3 matches below.
        int callTypeCode = callInfo.getCallType() & 0xFF;

        // call type code 3 is a test preview dial
        callType = (callTypeCode == 3) ? CallType.TEST_PREVIEW : CallType.PREVIEW;
        campaignId = callInfo.getCampaignId();
        // The CRM id stays null when the call info has no CRM record value.
        crmId = (callInfo.getCRMRecordValue() != null) ?
                callInfo.getCRMRecordValue().getRecordID() : null;
    }

    @Override
    @NotNull
    public CDRSession createCdrSession(long timestamp) {
        // Session fields come from values captured in the constructor and the given timestamp.
        return cdrSessionFactory.createSession(SessionParams.builder()
                .setCreateTime(timestamp)
                .setType(callType)
                .setListId(listId)
                .setCampaignId(campaignId)
                .setCrmId(crmId)
                .setPreviewTaskId(taskId)
                .build());
    }

    @Override
    @NotNull
    public ACDParticipant createAcdParticipant(@NotNull CDRSession cdrSession, long timestamp) {
        // Unlike createCdrSession, this does not create a session; it adds a participant carrying
        // the same task id and skills to whatever session is passed in.
        return cdrSession.createACDParticipant(ACDParticipantParams.builder()
                .setCreateTime(timestamp)
                .setPreviewTaskId(taskId)
                .setSkillList(skills)
                .build());
    }

}
