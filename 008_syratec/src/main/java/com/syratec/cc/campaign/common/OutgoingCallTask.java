/*
 * Wraps one real outbound call as a campaign interaction task keyed by the call's CDR session
 * UUID, carrying its dialed record and PA call data. Abnormal endings go to the campaign's call
 * manager. Creation counts a new call for the record's active list and source, and agent
 * assignment is counted only when the PA controller reports success.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.interfaces.DialedRecord;
import com.syratec.cc.campaign.pa.interfaces.PACallData;
import com.syratec.cc.interfaces.Call;

public class OutgoingCallTask extends CampaignInteractionTask<BaseOutboundCampaignMgr, Call> implements OutgoingCampaignTask {
	protected final PACallData paCallData;
	protected final DialedRecord dialedRecord;

	protected OutgoingCallTask(BaseOutboundCampaignMgr cm, Call call, DialedRecord dialedRecord, PACallData paCallData) {
		super(cm, new CallInteraction(call), call.getCDRSession().getUUID(),
		        cm.getCallManager()::callEndedAbnormally);
		this.dialedRecord = dialedRecord;
		this.paCallData = paCallData;
	}

	@Override
	public PACallData getPACallData() {
		return paCallData;
	}

	@Override
	public DialedRecord getDialedRecord() {
		return dialedRecord;
	}

	@Override
	public String toString() {
		return "{id" + getId() + ", call=" + interaction.getUnderlyingResource() +
				", paCallData" + paCallData + ", dialedRecord" + dialedRecord + "}";
	}

	@Override
	public boolean hasCall() {
		// Always true, since the task is built around a call passed to its constructor.
		return true;
	}

	@Override
	public void onAssignedToAgent(Long userId) {
		BaseOutboundCampaignMgr cm = getCampaign();
		if (cm.paController.onTaskAssignedToAgent(getPACallData(), userId,
				cm.getCampaignId())) {
			cm.csData.onCallAssignedToAgent(getDialedRecord().getActiveListId());
		}
	}

	@Override
	public void onCreated() {
		BaseOutboundCampaignMgr cm = getCampaign();
		cm.csData.onNewCall(getDialedRecord().getActiveListId(),
				getDialedRecord().getSource());
	}
}
