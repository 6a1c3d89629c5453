/*
 * Voicemail address that wraps an ACD address. At construction it derives its call leg address and
 * number from the wrapped address. It delegates display text, agent ID and skill IDs to that
 * address and creates an AppVMLeg for itself. The CDR participant is attached later through
 * setCDRParticipant, and disconnected forwards to it only when the inherited check passes.
 */
package com.syratec.cc.app.addr;

import com.syratec.cc.app.interfaces.AppCCSession;
import com.syratec.cc.app.interfaces.AppLeg;
import com.syratec.cc.app.legs.AppVMLeg;
import com.syratec.cc.interfaces.AppType;
import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.cdr.interfaces.VoicemailParticipant;

import java.util.Collection;

public class AppVMAddr extends AppAddr {
	private AppACDAddr acdAddr;
	private VoicemailParticipant vmParticipant = null;
	
	public AppVMAddr(AppACDAddr addr) {
		// addr is dereferenced here, so a null argument fails during construction.
		super(AppType.VOICEMAIL, CallLegAddress.createVoicemailAddress(addr.getCallLegAddress()), addr.getNumber());
		acdAddr = addr;
	}

	@Override
	public String getDisplay() {
		return "voicemail:"+acdAddr.getDisplay();
	}
	
	@Override
	public VoicemailParticipant getCDRParticipant() { return vmParticipant; }
	
	public void setCDRParticipant(VoicemailParticipant vmParticipant) {
		this.vmParticipant = vmParticipant;
	}
	
	@Override
	public void disconnected(long timeStamp, SegmentEvent reason, boolean farEndDisconnected) {
		// Only the timestamp reaches the voicemail participant; reason and farEndDisconnected are
		// not passed on.
		if (isParticipantNotNull()) {
			vmParticipant.disconnected(timeStamp);
		}
	}
	
	public Long getAgentID() {
		return acdAddr.getAgentID();
	}

	public Collection<Long> getSkillsID() {
		return acdAddr.getSkillsID();
	}

	public AppACDAddr getACDAddr() {
		return acdAddr;
	}
	
	@Override
	public AppLeg createLeg(CallCenterService ccs, AppCCSession ccSession, long dispositionedCampaignID) {
		return new AppVMLeg(ccs, ccSession, dispositionedCampaignID, this);
	}
	
	@Override
	public String toString() {
		// Falls back to "no address" when acdAddr is null instead of calling getDisplay on it.
		return super.toString()+"("+(acdAddr==null?"no address":acdAddr.getDisplay())+")";
	}
}
