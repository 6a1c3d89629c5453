/*
 * Base of every call center address: it stores the app type, the number shown for the party and a
 * leg address, and turns call events into calls on a CDR participant. Subclasses supply
 * getCDRParticipant, getDisplay and createLeg. Each logging method here first checks that this
 * address and the other party both have a participant, and does nothing otherwise, so addresses
 * without CDR data can go through the same call flow. Most event hooks are empty here and are
 * filled in by channel-based subclasses, and connectedWith records the time that cancelConnect
 * later reuses.
 */
package com.syratec.cc.app.addr;

import com.syratec.cc.app.interfaces.AppCCSession;
import com.syratec.cc.app.interfaces.AppLeg;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.interfaces.AppType;
import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.cdr.interfaces.TransferResult;

/**
 * Objects of this class represent addresses in call center application
 *
 */
public abstract class AppAddr {
	private AppType type;
	private String number;
	private final CallLegAddress callLegAddress;
	/**
	 * Set in connectedWith only when both participants exist; it stays 0 otherwise, and
	 * cancelConnect passes it on as the disconnect time.
	 */
	private long connectedTime = 0;

	protected AppAddr(final AppType type, final CallLegAddress callLegAddress, final String number) {
		this.type = type;
		this.number = number;
		this.callLegAddress = callLegAddress;
	}

	public AppType getType() {
		return type;
	}

	public String getNumber() {
		return number;
	}

	public abstract CDRParticipant getCDRParticipant();

	public ChannelParticipant getChannelParticipant() {
		return null;
	}

	public abstract String getDisplay();

	@SuppressWarnings("unchecked")
	public static <T> T getOrig(final AppAddr as) {
		return (T) as;
	}

	@Override
	public String toString() {
		return type + "[" + number + "]";
	}

	public void release(final CallManagerImpl callMgr) {
		// do nothing
	}

	public CallLegAddress getCallLegAddress() {
		return callLegAddress;
	}

	public abstract AppLeg createLeg(CallCenterService ccs, AppCCSession ccSession, long dispositionedCampaignID);

	protected boolean isParticipantsNotNull(final AppAddr addr) {
		// True only when both this address and addr have a CDR participant; addr must not be null.
		return getCDRParticipant() != null && addr.getCDRParticipant() != null;
	}

	protected boolean isParticipantNotNull() {
		return getCDRParticipant() != null;
	}

	//=========================================================
	// CDR LOGS
	//=========================================================
	public void connectedWith(final AppAddr addr, final SegmentEvent reason) {
		if (isParticipantsNotNull(addr)) {
			// The time is taken only here; the other CDR calls below pass 0 as their timestamp.
			connectedTime = System.currentTimeMillis();
			getCDRParticipant().connectedParticipant(connectedTime, addr.getCDRParticipant(), reason);
		}
	}

	public void disconnectedFrom(final AppAddr addr, final SegmentEvent reason) {
		if (isParticipantsNotNull(addr)) {
			getCDRParticipant().disconnectedParticipant(0, addr.getCDRParticipant(), reason);
		}
	}

	public void startBlindTransfer(final AppAddr transferredFrom, final AppAddr transferredTo, final int point) {
		if (isParticipantsNotNull(transferredFrom)) {
			// Only transferredFrom is checked, because transferredTo supplies its leg address and
			// not a participant, so it may have none.
			getCDRParticipant().startBlindTransfer(0, transferredFrom.getCDRParticipant(),
					transferredTo.getCallLegAddress(), point);
		}
	}

	public void completeBlindTransfer(final AppAddr transferWhat, final AppAddr transferTo) {
		// The result is COMPLETED unless the target is a voicemail address: a skill's voicemail
		// gives SENT_TO_SKILL_VOICEMAIL and an agent's gives SENT_TO_AGENT_VOICEMAIL. It is
		// computed before the participant check but only logged if that check passes.
		TransferResult result = TransferResult.COMPLETED;
		if (transferTo instanceof AppVMAddr) {
			AppVMAddr to = (AppVMAddr) transferTo;
			result = to.getACDAddr().isSkill() ? TransferResult.SENT_TO_SKILL_VOICEMAIL : TransferResult.SENT_TO_AGENT_VOICEMAIL;
		}
		if (isParticipantsNotNull(transferWhat)) {
			getCDRParticipant().completeBlindTransfer(0, transferWhat.getCDRParticipant(), transferTo.getCDRParticipant(), result);
		}
	}

	public void rejectBlindTransfer(final AppAddr transferredFrom, final TransferResult result) {
		if (isParticipantsNotNull(transferredFrom)) {
			getCDRParticipant().rejectBlindTransfer(0, transferredFrom.getCDRParticipant(), result);
		}
	}

	public void startConsult(final AppAddr transferredFrom, final AppAddr transferredTo, final boolean temporaryConference) {
		if (isParticipantsNotNull(transferredFrom)) {
			getCDRParticipant().startConsult(0, transferredFrom.getCDRParticipant(),
					transferredTo.getCallLegAddress(), temporaryConference);
		}
	}

	public void connectConsult(final AppAddr transferredFrom, final AppAddr transferredTo) {
		if (isParticipantsNotNull(transferredFrom)) {
			getCDRParticipant().connectedConsult(0,
					transferredFrom.getCDRParticipant(), transferredTo.getCDRParticipant());
		}
	}

	public void consultComplete(final AppAddr transferredFrom, final AppAddr transferredTo) {
		if (isParticipantsNotNull(transferredFrom)) {
			// transferredTo may be null here, and null is then passed on as the target
			// participant.
			getCDRParticipant().completeTransfer(0, transferredFrom.getCDRParticipant(),
					transferredTo != null ? transferredTo.getCDRParticipant() : null);
		}
	}

	public void endConsult(final AppAddr transferredFrom, final AppAddr transferredTo,
			final boolean farEndDisconnected, final boolean temporaryConference) {
		if (isParticipantsNotNull(transferredFrom)) {
			// Unlike consultComplete, this needs a non-null transferredTo, because its participant
			// is read directly.
			getCDRParticipant().endConsult(0, transferredFrom.getCDRParticipant(),
					transferredTo.getCDRParticipant(), farEndDisconnected, temporaryConference);
		}
	}

	public void connected() {
	}

	public void cancelConnect() {
		// Reuses the time stored by connectedWith, or 0 if that never logged, and marks this side
		// as the destination.
		disconnected(connectedTime, SegmentEvent.DISCONNECTED, true);
	}

	public void disconnected(final SegmentEvent reason, final boolean destination) {
		// Same as the three-argument form with a timestamp of 0.
		disconnected(0, reason, destination);
	}

	/**
	 * No-op here; AppChannelAddr overrides it to report the disconnect to its participant.
	 */
	public void disconnected(final long ts, final SegmentEvent reason, final boolean destination) {
	}

	public void placedOnHoldBy(final AppAddr addr, final boolean isManuallyOnHold) {
	}

	public void tookOffHoldBy(final AppAddr addr) {
	}

	public void placedOnParkTo(final AppACDAddr addr, final boolean isSystemPark) {
	}

	public void tookOffParkBy(final AppACDAddr addr) {
	}

	public void setTransferCallType(final CallType callType) {
	}

	public void addedToConference() {
	}

	public void leftConference() {
	}

	public void leftConference(final AgentParticipant newCallOwner) {
	}

	public void setCrmId(final Long crmId) {
	}

	public Long getCrmId() {
		return null;
	}

}
