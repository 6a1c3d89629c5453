/*
 * Static, non-instantiable factory for CTI participants. It builds generic participants, agent
 * participants carrying a user id, and decorators that wrap an existing participant with an RTP
 * address or business data. Decorators accept any CtiParticipant, so they can be stacked.
 * Preconditions.checkNotNull throws NullPointerException for a null checked argument.
 */
package com.syratec.nice.cti;

import com.syratec.nice.cti.impl.BusinessDataDecorator;
import com.syratec.nice.cti.impl.CtiAgentParticipant;
import com.syratec.nice.cti.impl.CtiGenericParticipant;
import com.syratec.nice.cti.impl.RtpParticipantDecorator;
import com.syratec.nice.imm.DeviceType;
import com.google.common.base.Preconditions;

import java.net.InetSocketAddress;

public final class CtiParticipantFactory {

	public static CtiParticipant createCtiParticipant(String dn, DeviceType deviceType) {
		Preconditions.checkNotNull(dn);
		Preconditions.checkNotNull(deviceType);
		return new CtiGenericParticipant(dn, deviceType);
	}

	/**
	 * Adding a userId selects the agent participant type instead of the generic one.
	 */
	public static CtiParticipant createCtiParticipant(long userId, String dn, DeviceType deviceType) {
		Preconditions.checkNotNull(dn);
		Preconditions.checkNotNull(deviceType);
		return new CtiAgentParticipant(userId, dn, deviceType);
	}

	/**
	 * Only the wrapped participant is checked here; rtpAddress is passed on as given.
	 */
	public static CtiParticipant createCtiParticipant(CtiParticipant ctiParticipant, InetSocketAddress rtpAddress) {
		Preconditions.checkNotNull(ctiParticipant);
		return new RtpParticipantDecorator(ctiParticipant, rtpAddress);
	}

	public static CtiParticipant createCtiParticipant(CtiParticipant ctiParticipant, CtiBusinessData businessData) {
		Preconditions.checkNotNull(ctiParticipant);
		Preconditions.checkNotNull(businessData);
		return new BusinessDataDecorator(ctiParticipant, businessData);
	}

	private CtiParticipantFactory() {
	}

}
