/*
 * ACD participant for a skill voicemail. Creating one records its skill id on the session, it opts
 * out of DS notifications, and a disconnect is handled as leaving the ACD queue with a
 * DISCONNECTED segment event.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.inf.cdr.interfaces.ACDParticipantParams;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.cdr.interfaces.SkillVoicemailParticipant;

public class SkillVoicemailParticipantProxy extends ACDParticipantProxy implements SkillVoicemailParticipant {

	public SkillVoicemailParticipantProxy(CDRLoggerBase logger, CDRSessionProxy session, ACDParticipantParams params) {
		super(logger, session, params);
		session.setSkillCAV(skillId);
	}

    @Override
    boolean needsDSNotifications() {
        return false;
    }

	public void disconnected(long timeStamp) {
		leftACDQueue(timeStamp, SegmentEvent.DISCONNECTED);
	}
}
