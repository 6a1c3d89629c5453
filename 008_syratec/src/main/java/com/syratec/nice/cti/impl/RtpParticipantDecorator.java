/*
 * Wraps a CtiParticipant and, when an RTP socket address is given, adds it to the IMM participant
 * as one media entry with two network entries, receive and transmit, sharing the same IP and port.
 * The other CtiParticipant methods go to the wrapped participant. The string form is built once in
 * the constructor, and equality and hash codes use the participant, the address and that string.
 */
package com.syratec.nice.cti.impl;

import com.syratec.nice.cti.CtiParticipant;
import com.syratec.nice.cti.CtiPermission;
import com.syratec.nice.cti.CtiPermissionChecker;
import com.syratec.nice.imm.MediaDirection;
import com.syratec.nice.imm.MediaInformation;
import com.syratec.nice.imm.NetworkInformation;
import com.syratec.nice.imm.ObjectFactory;
import com.syratec.nice.imm.Participant;

import java.math.BigInteger;
import java.net.InetSocketAddress;

/** CTI participant decorated with additional RTP address information. */
public final class RtpParticipantDecorator implements CtiParticipant {
	private final CtiParticipant participant;
	private final InetSocketAddress rtpAddress;
    private final String stringRepresentation;

	public RtpParticipantDecorator(final CtiParticipant participant, final InetSocketAddress rtpAddress) {
		// Only checked when assertions are enabled.
		assert participant != null;

		this.participant = participant;
		this.rtpAddress = rtpAddress;
        // Computed once; a null rtpAddress appears as the text null.
        this.stringRepresentation = this.participant + " " + this.rtpAddress;
	}

    @Override
	public String getDn() {
		return participant.getDn();
	}

	@Override
	public Participant toImmParticipant(final ObjectFactory jaxbObjectFactory) {
		final Participant immParticipant = participant.toImmParticipant(jaxbObjectFactory);
		// A null address leaves the participant exactly as the wrapped one built it.
		if (rtpAddress != null) {
			final String ip = rtpAddress.getAddress().getHostAddress();
			// getHostAddress gives the textual IP, and the port becomes a BigInteger because
			// setPort takes one.
			final BigInteger port = BigInteger.valueOf(rtpAddress.getPort());

			final NetworkInformation rxNetInfo = jaxbObjectFactory.createNetworkInformation();
			rxNetInfo.setIp(ip);
			rxNetInfo.setPort(port);
			rxNetInfo.setDirection(MediaDirection.RX);

			final NetworkInformation txNetInfo = jaxbObjectFactory.createNetworkInformation();
			txNetInfo.setIp(ip);
			txNetInfo.setPort(port);
			txNetInfo.setDirection(MediaDirection.TX);

			final MediaInformation mediaInfo = jaxbObjectFactory.createMediaInformation();
			mediaInfo.getNetInfo().add(rxNetInfo);
			mediaInfo.getNetInfo().add(txNetInfo);

			// Appended, so any media entries the wrapped participant already built are kept.
			immParticipant.getMedia().add(mediaInfo);
		}
		return immParticipant;
	}

	@Override
	public boolean isAgent() {
		// Returns false for a null participant rather than throwing.
		return participant == null ? false : participant.isAgent();
	}

	@Override
	public boolean checkPermissionAvailability(final CtiPermissionChecker checker, final CtiPermission permission) {
		return participant.checkPermissionAvailability(checker, permission);
	}

    @Override
    public void setSipCallId(String sipCallId) {
        participant.setSipCallId(sipCallId);
    }

    @Override
    public String getSipCallId() {
        return participant.getSipCallId();
    }

    @Override
    public String toString() {
        return stringRepresentation;
    }

    @Override
    public boolean equals(Object o) {
       // Two decorators are equal only when their participants, addresses and string forms are
       // each equal, with two nulls counting as equal.
       if (o == this) return true;
       if (!(o instanceof RtpParticipantDecorator)) return false;
       final RtpParticipantDecorator other = (RtpParticipantDecorator) o;
       final Object this$participant = this.participant;
       final Object other$participant = other.participant;
       if (this$participant == null ? other$participant != null : !this$participant.equals(other$participant))
           return false;
       final Object this$rtpAddress = this.rtpAddress;
       final Object other$rtpAddress = other.rtpAddress;
       if (this$rtpAddress == null ? other$rtpAddress != null : !this$rtpAddress.equals(other$rtpAddress)) return false;
       final Object this$stringRepresentation = this.stringRepresentation;
       final Object other$stringRepresentation = other.stringRepresentation;
       return !(this$stringRepresentation == null ? other$stringRepresentation != null : !this$stringRepresentation.equals(other$stringRepresentation));
    }

    @Override
    public int hashCode() {
       // Folds the three fields with multiplier 59, using 43 for a null field, so equal decorators
       // give equal hash codes.
       final int PRIME = 59;
       int result = 1;
       final Object $participant = this.participant;
       result = result * PRIME + ($participant == null ? 43 : $participant.hashCode());
       final Object $rtpAddress = this.rtpAddress;
       result = result * PRIME + ($rtpAddress == null ? 43 : $rtpAddress.hashCode());
       final Object $stringRepresentation = this.stringRepresentation;
       result = result * PRIME + ($stringRepresentation == null ? 43 : $stringRepresentation.hashCode());
       return result;
    }
}
