/*
 * Represents voicemail left for an agent. The base agent setup runs first. The session agent value
 * is then stamped with no station info, and the STATION CTI participant is replaced with one keyed
 * "voicemailforagent:" plus the user id, device type UNKNOWN. The one-argument disconnected passes
 * false.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.inf.cdr.interfaces.AgentParticipantParams;
import com.syratec.inf.cdr.interfaces.AgentVoicemailParticipant;
import com.syratec.nice.cti.CtiParticipantFactory;
import com.syratec.nice.imm.DeviceType;

public class AgentVoicemailParticipantProxy extends AgentParticipantProxy implements AgentVoicemailParticipant {

   public AgentVoicemailParticipantProxy(CDRLoggerBase logger, CDRSessionProxy session, AgentParticipantParams params) {
      super(logger, session, params);
      session.setAgentCAV(params.getUserId(), null);
      setCtiParticipant(isCtiEnabled() ? 
            CtiParticipantFactory.createCtiParticipant("voicemailforagent:" + params.getUserId(), DeviceType.UNKNOWN) : null);
   }

   public void disconnected(long timeStamp) {
      disconnected(timeStamp, false);
   }
}
