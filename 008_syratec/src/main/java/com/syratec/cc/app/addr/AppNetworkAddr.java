/*
 * Address of an outside phone party reached over a PSTN channel. It owns the allocated channel,
 * the PSTN CDR participant, the resource counters and resource ID held for the call, and an
 * optional iterator of further channel allocations used when dialing again. Connection, answering
 * machine detection and dial failure are passed to the participant. release gives back the
 * channel, the counters and the dial registry entry, and redialChannel swaps the channel for
 * another before a new attempt.
 */
package com.syratec.cc.app.addr;

import com.syratec.cc.app.interfaces.AppCCSession;
import com.syratec.cc.app.interfaces.AppLeg;
import com.syratec.cc.app.legs.AppNetworkLeg;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.interfaces.AppType;
import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.cdr.interfaces.AnsweringMachineDetectionResult;
import com.syratec.inf.cdr.interfaces.DialResult;
import com.syratec.inf.cdr.interfaces.PSTNParticipant;
import com.syratec.telecom.ChannelService;
import com.syratec.telecom.PstnChannel;
import com.syratec.telecom.PstnChannelAllocationResult;
import com.syratec.util.ResourceCounter;

import java.util.Iterator;
import java.util.List;

public class AppNetworkAddr extends AppChannelAddr {

	private PstnChannel channel;
	private PSTNParticipant pstnParticipant;
	/**
	 * Set through setChannelAllocator. Each next() hands out one more allocated channel, and
	 * nothing here resets the iterator.
	 */
	private Iterator<PstnChannelAllocationResult> allocations;
	private String grp; // allocated group
	private List<ResourceCounter> counters;
	private String resourceID;
	private final boolean isAnsweringMachineDetectionStarted;
	private Long crmId = null;
	private String ucSipTrunk; // UC Integration

	public AppNetworkAddr(final PstnChannel channel, final PSTNParticipant pstnParticipant,
						  final String addr, final List<ResourceCounter> counters, final String resourceID) {
		this(channel, pstnParticipant, addr, counters, resourceID, false);
	}

	public AppNetworkAddr(final PstnChannel channel, final PSTNParticipant pstnParticipant,
						  final String addr, final List<ResourceCounter> counters,
						  final String resourceID, final boolean isAnsweringMachineDetectionStarted) {
		super(AppType.NETWORK, CallLegAddress.createNetworkAddress(addr), addr);
		this.channel = channel;
		this.pstnParticipant = pstnParticipant;
		this.counters = counters;
		this.resourceID = resourceID;
		this.pstnParticipant = pstnParticipant;
		this.isAnsweringMachineDetectionStarted = isAnsweringMachineDetectionStarted;
	}

	@Override
	public PSTNParticipant getChannelParticipant() {
		return pstnParticipant;
	}

	@Override
	public void connected() {
		// Passes 0 as the time, together with whether answering machine detection was started for
		// this call; the two methods below use the current time instead.
		pstnParticipant.pstnConnected(0, isAnsweringMachineDetectionStarted);
	}

	public void answeringMachineDetectionEnded(final AnsweringMachineDetectionResult result) {
		pstnParticipant.answeringMachineDetectionEnded(System.currentTimeMillis(), result);
	}


	public void dialFailed(final DialResult result, final int sipCode) {
		pstnParticipant.dialFailed(System.currentTimeMillis(), result, sipCode);
	}

	public void setGrp(final String grp) {
		this.grp = grp;
	}

	public String getGrp() {
		return grp;
	}

	@Override
	public String getDisplay() {
		return getNumber();
	}

	public PstnChannel getNetworkChannel() {
		return getNeworkChannel(false);
	}

	public PstnChannel getNeworkChannel(final boolean orNew) {
		if (!orNew) {
			return channel;
		}
		// With orNew true, the next allocation's channel is returned but not stored in channel, so
		// release does not free it. The result is null when no allocator is set or it is used up.
		return allocations != null && allocations.hasNext() ? allocations.next().channel() : null;
	}

	public List<ResourceCounter> getResourceCounters() {
		return counters;
	}

	public String getResourceID() {
		return resourceID;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(super.toString() + "(" + "crmID=" + crmId + ", " +
				"channel=" + channel + ", resourceID=" + resourceID + ", resources=");
		if (counters != null) {
			for (final ResourceCounter resCounter : counters) {
				sb.append(" " + resCounter + " ");
			}
		} else {
			sb.append("NO");
		}
		sb.append(")");
		return sb.toString();
	}

	@Override
	public void release(final CallManagerImpl callMgr) {
		if (channel != null) {
			// Set to null after release so that a second call does nothing.
			callMgr.getChannelService().releasePstnChannel(channel);
			channel = null;
		}
		if (resourceID != null) {
			// Each counter is released for the same resourceID, then the number is removed from
			// the dial registry for it. Clearing resourceID keeps a repeat call from doing this
			// twice.
			for (final ResourceCounter counter : counters) {
				counter.release(resourceID);
			}
			callMgr.getDialRegistryService().removeNumber(getNumber(), resourceID);
			resourceID = null;
		}
	}

	@Override
	public AppLeg createLeg(final CallCenterService ccs, final AppCCSession ccSession,
							final long dispositionedCampaignID) {
		return new AppNetworkLeg(ccs, ccSession, dispositionedCampaignID, this);
	}

	@Override
	public void setCrmId(final Long crmId) {
		this.crmId = crmId;
	}

	@Override
	public Long getCrmId() {
		return crmId;
	}

	public Iterator<PstnChannelAllocationResult> getChannelAllocator() {
		return allocations;
	}

	public void setChannelAllocator(final Iterator<PstnChannelAllocationResult> allocations) {
		this.allocations = allocations;
	}

	public String getUcSipTrunk() {
		return ucSipTrunk;
	}

	public void setUcSipTrunk(final String sipTrunk) {
		ucSipTrunk = sipTrunk;
	}

	public PstnChannel redialChannel(final ChannelService channelService, final boolean analyze,
									 final boolean sameGroup) {
		PstnChannel nextChannel = null;
		// If a channel is held, it is always released. With sameGroup a new one is requested from
		// the same billing group; otherwise the field becomes null.
		if (channel != null) {
			if (sameGroup) {
				PstnChannelAllocationResult ar =
						channelService.getPstnChannel(channel.getBillingGroup(), analyze);
				nextChannel = ar == null ? null : ar.channel();
			}
			channelService.releasePstnChannel(channel);
			channel = nextChannel;
		}
		// Falls back to the allocator when no channel is left, for example with sameGroup false
		// and allocations remaining: the next result's channel is taken and its group becomes the
		// participant's carrier name. A channel from the same group keeps the earlier carrier
		// name.
		if (channel == null && allocations != null && allocations.hasNext()) {
			PstnChannelAllocationResult ar = allocations.next();
			channel = ar.channel();
			pstnParticipant.setCarrierName(ar.group());
		}
		// Null when neither the billing group nor the allocator gives a channel.
		return channel;
	}
}
