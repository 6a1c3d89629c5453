/*
 * Copies the fields of an agent task into a new AgentTaskSnapshotValue and adds a flag telling
 * whether the task's CDR session has the visual call type.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.interfaces.CallInfo;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.AgentTaskSnapshotValue;
import com.syratec.inf.interfaces.CustomerInfoShortValue;

final class AgentTaskSnapshotValueFactory {

    /**
     * Call info, config and CDR logger are all dereferenced directly, so the task must carry each
     * of them.
     */
    static AgentTaskSnapshotValue create(AgentTask task) {
        final CallInfo callInfo = task.getCallInfo();
        final String sessionId = task.getId();
        callInfo.getCallType();
        callInfo.getCampaignId();
        // Audio duration is the voicemail length only for tasks whose type is 2, and 0 for every
        // other type.
        final long audioDuration = task.getType() == 2 ? task.getCallInfo().getVoicemail().getLength() : 0;
        final long createTime = task.getCreateTime();
        final int priority = task.getPriority();
        final long queueTime = task.getQueueTime();
        final long totalQueueTime = task.getQueueTime();
        final long serial = task.getSerial();
        // The personal flag comes from the target-agent setting in the task config.
        final boolean personal = task.getConfig().isTargetAgent();
        final boolean callback = task.isCallbackConfirmed();

        final CDREventProcessor cdrLogger = task.getCdrLogger();
        final CDRSession cdrSession = cdrLogger.getCDRSession();
        // A missing CDR session counts as not visual rather than failing.
        final boolean vivr = null != cdrSession && CallType.VISUAL == cdrSession.getType();

        new CustomerInfoShortValue(callInfo);

        // Arguments are positional, so their order must follow the AgentTaskSnapshotValue
        // constructor's parameter list.
        return new AgentTaskSnapshotValue(
                sessionId,
                callInfo,
                createTime,
                priority,
                queueTime,
                totalQueueTime,
                serial,
                audioDuration,
                personal,
                callback,
                vivr
        );
    }
}
