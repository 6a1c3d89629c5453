/*
 * Shared base for addresses backed by a channel participant. It makes getCDRParticipant return
 * getChannelParticipant, so the null checks in AppAddr test the subclass's channel participant. It
 * fills in the hold, park, conference and disconnect hooks that AppAddr leaves empty. Each one
 * forwards to that participant when the needed participants exist, with a timestamp of 0 except in
 * disconnected.
 */
package com.syratec.cc.app.addr;

import com.syratec.cc.interfaces.AppType;
import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.SegmentEvent;

public abstract class AppChannelAddr extends AppAddr {

	protected AppChannelAddr(final AppType type, final CallLegAddress callLegAddress, final String number) {
		super(type, callLegAddress, number);
	}

	@Override
	public ChannelParticipant getCDRParticipant() {
		return getChannelParticipant();
	}

	@Override
	public void placedOnHoldBy(final AppAddr addr, final boolean isManuallyOnHold) {
		if (isParticipantsNotNull(addr)) {
			getChannelParticipant().placedOnHoldBy(0L, addr.getCDRParticipant(), isManuallyOnHold);
		}
	}

	@Override
	public void tookOffHoldBy(final AppAddr addr) {
		if (isParticipantsNotNull(addr)) {
			getChannelParticipant().tookOffHoldBy(0L, addr.getCDRParticipant());
		}
	}

	@Override
	public void placedOnParkTo(final AppACDAddr addr, final boolean isSystemPark) {
		if (isParticipantsNotNull(addr)) {
			// The check reads addr's CDR participant, which for an ACD address is the same channel
			// participant passed here.
			getChannelParticipant().placedOnParkTo(0L, addr.getChannelParticipant(), isSystemPark);
		}
	}

	@Override
	public void tookOffParkBy(final AppACDAddr addr) {
		if (isParticipantsNotNull(addr)) {
			getChannelParticipant().tookOffParkBy(0L, addr.getChannelParticipant());
		}
	}

	@Override
	public void addedToConference() {
		if (isParticipantNotNull()) {
			getChannelParticipant().addedToConference(0L);
		}
	}

	@Override
	public void leftConference() {
		// Leaves without naming a new call owner.
		leftConference(null);
	}

	@Override
	public void leftConference(final AgentParticipant newCallOwner) {
		if (isParticipantNotNull()) {
			getChannelParticipant().leftConference(0L, newCallOwner);
		}
	}

	@Override
	public void disconnected(final long ts, final SegmentEvent reason, final boolean destination) {
		if (isParticipantNotNull()) {
			// Only this address's participant is needed here; ts comes from the caller, for
			// example the connect time passed by cancelConnect.
			getChannelParticipant().disconnected(ts, destination);
		}
	}

}
