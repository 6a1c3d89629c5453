/*
 * Transfers the current call to a configured campaign from an IVR flow and reports configuration
 * problems about that campaign. next records the module's disposition as the last one, checks the
 * session is alive, then hands the call to VoiceExecUtils.transferToCampaign. On success the FSM
 * is told the call left the IVR and no branch is returned; on failure an IvrExecutionException
 * ends the step. checkIsObjectInUse and checkAndRestoreElements extend the base checks with the
 * target campaign.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.modules.CampaignTransfer;
import com.syratec.ivr.modules.data.ModuleData;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.modules.executors.voice.VoiceExecUtils;
import com.syratec.util.Pair;

import java.util.Collection;

public class CampaignTransferExecutor extends SyncModuleExecutorBase {
	public CampaignTransferExecutor(CampaignTransfer module, IvrExecutor owner) {
		super(module, owner);
	}

	@Override
	public CampaignTransfer getModule() {
		return (CampaignTransfer)module;
	}

	@Override
	protected Branch next(IvrFSM fsm) throws Exception {
		// Set before the transfer attempt, so the disposition stays recorded even if the transfer
		// fails.
		fsm.setLastDisposition(getModule().getData().dispo.getId());
		fsm.getLogger().debug("Transfer to campaign: "+getModule().getData().campaign);
        fsm.getSession().checkAlive();
		return processCampaignTransfer(fsm, getModule().getData().campaign.getId());
	}

	@Override
	public boolean checkIsObjectInUse(NamedObject object) {
		if (super.checkIsObjectInUse(object))  return true;
		if (object instanceof PDCampaignValue && getModule().getData().campaign != null)
			return ((PDCampaignValue)object).getId().equals(getModule().getData().campaign.getId());
		return false;
	}

	@Override
	public Collection<Pair<String, ObjectType>> checkAndRestoreElements() {
		Collection<Pair<String, ObjectType>> result = super.checkAndRestoreElements();

		if (getModule().getData().campaign == null)
			result= ModuleData.addObjectInfoToListHelper(result, getModule().getModuleName() + " doesn't have a campaing for transfer", ObjectType.CAMPAIGN);
		else if (owner.getObjectCache().getCampaigns().findById(getModule().getData().campaign.getId()) == null) {
			result = ModuleData.addObjectInfoToListHelper(result, getModule().getModuleName()+", campaing for transfer doesn't exist", ObjectType.CAMPAIGN);
		}

		return result;
	}

	private Branch processCampaignTransfer(IvrFSM fsm, Long campaignId) throws Exception {
		boolean result = VoiceExecUtils.transferToCampaign(fsm, campaignId);
		fsm.getLogger().info("Transfer to campaign result: "+result);
		if (result) {
			fsm.onCallLeftIVR();
			return null ; // result == null for the asynchronous modules
		} else {
			throw new IvrExecutionException(IvrModuleSystemError.TRANSFER_TO_CAMPAIGN_FAILEd,"Failed to transfer to campaign "+campaignId);
		}
	}

	@Override
	public void accept(ExecutorVisitor visitor) {
		visitor.visit(this);
	}

}
