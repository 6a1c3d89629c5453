/*
 * Address of a campaign leg, built in one of three forms: outbound with a number, outbound with a
 * message manager and no number, or inbound with an inbound campaign manager. Only the inbound
 * form gets a campaign name, which is read from its manager. The CDR participant is an IVR
 * participant set after construction, and until then the inherited CDR logging skips this address.
 */
package com.syratec.cc.app.addr;

import com.syratec.cc.app.interfaces.AppCCSession;
import com.syratec.cc.app.interfaces.AppLeg;
import com.syratec.cc.app.legs.AppCampaignLeg;
import com.syratec.cc.campaign.common.InboundCampaignMgr;
import com.syratec.cc.campaign.interfaces.LeaveMessageForCallMgr;
import com.syratec.cc.interfaces.AppType;
import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.cdr.interfaces.IVRParticipant;

public class AppCampaignAddr extends AppAddr {
	private final Long campaignID;
	private final String campaignName;
	private final InboundCampaignMgr mgr;
	private final LeaveMessageForCallMgr promptMsgr;
	/**
	 * Inbound or outbound. This is separate from the inherited app type, which every constructor
	 * sets to CAMPAIGN.
	 */
	private Type type;
	private IVRParticipant ivrParticipant;

	private enum Type {
		OUTBOUND, INBOUND
	}

	public AppCampaignAddr(final Long campaignID, final String ani) {
		this(Type.OUTBOUND, campaignID, null, ani, null);
	}

	public AppCampaignAddr(final Long campaignID, final LeaveMessageForCallMgr msgr) {
		this(Type.OUTBOUND, campaignID, null, null, msgr);
	}

	public AppCampaignAddr(final Long campaignID, final InboundCampaignMgr mgr, final String ani) {
		this(Type.INBOUND, campaignID, mgr, ani, null);
	}

	private AppCampaignAddr(final Type type, final Long campaignID, final InboundCampaignMgr mgr, final String ani,
							final LeaveMessageForCallMgr msgr) {
		super(AppType.CAMPAIGN, CallLegAddress.createCampaignAddress(campaignID), ani);
		this.campaignID = campaignID;
		this.campaignName = mgr != null ? mgr.getCampaignName() : null;
		this.mgr = mgr;
		this.type = type;
		promptMsgr = msgr;
	}

	@Override
	public IVRParticipant getCDRParticipant() {
		return ivrParticipant;
	}

	public void setCDRParticipant(final IVRParticipant ivrParticipant) {
		this.ivrParticipant = ivrParticipant;
	}

	@Override
	public String getDisplay() {
		// The name is only set for inbound addresses; for outbound ones campaignName is null here.
		return "campaign:" + campaignName;
	}

	public InboundCampaignMgr getCampaignMgr() {
		return mgr;
	}

	public Long getCampaignID() {
		return campaignID;
	}

	public LeaveMessageForCallMgr getPromptMessenger() {
		return promptMsgr;
	}

	@Override
	public AppLeg createLeg(final CallCenterService ccs, final AppCCSession ccSession,
							final long dispositionedCampaignID) {
		return new AppCampaignLeg(ccs, ccSession, dispositionedCampaignID, this);
	}

	@Override
	public String toString() {
		// Shows the campaign kind and ID instead of the number, for example
		// CAMPAIGN[INBOUND](7,Name).
		return super.getType() + "[" + type + "]" + "(" + campaignID + "," + campaignName + ")";
	}
}
