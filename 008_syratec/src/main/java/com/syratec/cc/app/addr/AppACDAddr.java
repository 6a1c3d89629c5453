/*
 * Default address for a call sent to the ACD with no chosen agent or skill. It is built as
 * ANY_AGENT with an agent leg address made from a null ID. Every agent and skill getter returns
 * null or false and every setter throws, so subclasses for a real agent or skill override them.
 * Because the channel participant is null, the CDR hooks inherited from AppChannelAddr skip their
 * logging.
 */
package com.syratec.cc.app.addr;

import com.syratec.cc.app.interfaces.AppCCSession;
import com.syratec.cc.app.interfaces.AppLeg;
import com.syratec.cc.app.legs.AppACDLeg;
import com.syratec.cc.interfaces.AppType;
import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.cc.interfaces.MonitorType;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.cdr.interfaces.AgentParticipant;

import java.util.Collection;

public class AppACDAddr extends AppChannelAddr {

	public AppACDAddr(final String ani) {
		this(AppType.ANY_AGENT, CallLegAddress.createAgentAddress(null), ani);
	}

	protected AppACDAddr(final AppType type, final CallLegAddress callLegAddress, final String ani) {
		super(type, callLegAddress, ani);
	}

	@Override
	public String getDisplay() {
		return "acd:unknown";
	}

	public boolean isAgent() {
		return false;
	}

	public boolean isSkill() {
		return false;
	}

	public Long getAgentID() {
		return null;
	}

	@Override
	public AgentParticipant getChannelParticipant() {
		return null;
	}

	/**
	 * Throws UnsupportedOperationException with a message that names the address type, such as
	 * ANY_AGENT, because this class holds no participant.
	 */
	public void setCDRParticipant(final AgentParticipant participant) {
		throw new UnsupportedOperationException("Could not set participant to acd address - " + getType());
	}

	public String getAgentName() {
		return null;
	}

	public Long getSkillID() {
		return null;
	}

	public String getSkillName() {
		return null;
	}

	public Collection<Long> getSkillsID() {
		return null;
	}

	public String getPreviewSessionID() {
		return null;
	}

	public void setPreviewSessionID(final String sessionID) {
		throw new UnsupportedOperationException("Could not set preview session ID to acd address - " + getType());
	}

	@Override
	public AppLeg createLeg(final CallCenterService ccs, final AppCCSession ccSession, final long dispositionedCampaignID) {
		// Each call builds a new AppACDLeg bound to this address.
		return new AppACDLeg(ccs, ccSession, dispositionedCampaignID, this);
	}

	public void onMonitor(final Long userId, final MonitorType monitorType) {
		throw new UnsupportedOperationException("Could not add monitor for acd address - " + getType());
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
