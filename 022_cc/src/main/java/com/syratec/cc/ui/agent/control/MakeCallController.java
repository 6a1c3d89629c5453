/*
 * Opens the select-address dialog for outbound calls and places the call the agent confirms. One
 * public makeCall builds the dialog options from the agent's calling permissions plus a preset
 * address and reason. The other locks the address and campaign to a callback value. Both wrap
 * selection in a BaseSelectAddressListener that routes to the private makeCall. That method
 * refuses while a voice task is active or the station is restarting, and otherwise asks the task
 * manager to call once the TCPA controller confirms the address.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.MakeCallReason;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.SelectAddressItems;
import com.syratec.cc.ui.agent.model.AddressType;
import com.syratec.cc.ui.agent.tcpa.TcpaController;
import com.syratec.cc.ui.common.CallbackUtils;
import com.syratec.cc.ui.common.selectaddress.AddressEx;
import com.syratec.cc.ui.common.selectaddress.AgentStatePoller;
import com.syratec.cc.ui.common.selectaddress.Items;
import com.syratec.cc.ui.common.selectaddress.SelectAddressAdapter;
import com.syratec.cc.ui.common.selectaddress.SelectAddressController;
import com.syratec.cc.ui.common.selectaddress.SelectAddressListener;
import com.syratec.cc.ui.common.selectaddress.SelectAddressOption;
import com.syratec.cc.ui.i18n.agent.MessageConstants;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.ui.Five9OptionPane;
import com.syratec.util.Logger;

import java.awt.Frame;
import java.util.Collection;
import java.util.EnumSet;

public class MakeCallController {
	private final static Logger LOG = new Logger(MakeCallController.class);
	/**
	 * Same key for both dialog kinds, passed to SelectAddressController.
	 */
	private final static String MAKE_CALL_KEY = "make_call";

	private MakeCallController() {
	}

	public static void makeCall(final AgentCallback agentCallback, Address address, Long campaignId,
			Long defaultCampaignId, Collection<Long> campaignIds, final MakeCallReason makeCallReason) {
		LOG.entering("<init>", address, campaignId, campaignIds, makeCallReason);

		final Frame parent = agentCallback.getMainFrame();
		// SINGLE_SKILL is always present, and the rest are added per permission or input. Example:
		// an agent allowed EXTERNAL and AGENT calls, with a preset address and a non-VM-return
		// reason, gets {SINGLE_SKILL, EXTERNAL, AGENT, READONLY_ADDRESS}.
		EnumSet<SelectAddressOption> options = EnumSet.of(SelectAddressOption.SINGLE_SKILL);

		if(agentCallback.getPermissions().canMakeCallsTo(AddressType.EXTERNAL)) {
			options.add(SelectAddressOption.EXTERNAL);
		}

		if(agentCallback.getPermissions().canMakeCallsTo(AddressType.SPEED_DIAL)) {
			options.add(SelectAddressOption.SPEED_DIAL);
		}

		if(agentCallback.getPermissions().canMakeCallsTo(AddressType.AGENT)) {
			options.add(SelectAddressOption.AGENT);
		}

		if(agentCallback.getPermissions().canMakeCallsTo(AddressType.SKILL)) {
			options.add(SelectAddressOption.SKILLS);
		}

		// A preset address cannot be edited in the dialog; with a null address the agent picks
		// one.
		if(address != null) {
			options.add(SelectAddressOption.READONLY_ADDRESS);
		}

		// For a voicemail return the campaign is locked to the one passed in.
		if(makeCallReason.isVMReturn()) {
			options.add(SelectAddressOption.READONLY_CAMPAIGN);
		}

		// If the user id is null, the self-call check below is skipped.
		final Long thisAgent = agentCallback.getPersonalInfo().getUserId();
		Items items = SelectAddressItems.create(agentCallback.getObjectsCache());

		SelectAddressListener selectAddressListener = new BaseSelectAddressListener(agentCallback) {
			@Override
			public boolean addressSelected(AddressEx address) {
				LOG.entering("addressSelected", address);

				// Only an AGENT address whose agent id equals the current user is rejected, with a
				// warning and false. Every other address goes on to the shared checks.
				if(address.address.getType() == Address.Type.AGENT && thisAgent != null
						&& thisAgent.equals(address.address.getAgent().getAgentId())) {
					Five9OptionPane.showWarningDialog(parent, Messages.WARN_CANNOT_CALL_TO_MYSELF);
					return false;
				}

				return makeCall(agentCallback, address, makeCallReason);
			}
		};

		SelectAddressController controller = new SelectAddressController(parent, MAKE_CALL_KEY, address, thisAgent,
				items, Strings.ACTION_MAKE_CALL, options, selectAddressListener, agentCallback.getPersonalInfo()
						.getPhoneNumberFormat());
		controller.setProcessButtonTitle(Strings.ACTION_MAKE_CALL);
		// The dialog gets the campaign list, the preselected campaign and the fallback default,
		// any of which may be null as passed in.
		controller.initCampaigns(campaignIds, campaignId, defaultCampaignId);
		controller.show();
	}

	/**
	 * Both the address (derived from the callback value) and the callback's campaign are
	 * read-only. The reason passed on is built from the callback, and there is no self-call check
	 * on this path.
	 */
	public static void makeCall(final AgentCallback agentCallback, final CallbackValue callback) {
		LOG.entering("<init>", callback);

		final Frame parent = agentCallback.getMainFrame();
		EnumSet<SelectAddressOption> options = EnumSet.of(SelectAddressOption.READONLY_ADDRESS,
				SelectAddressOption.READONLY_CAMPAIGN);
		Address address = CallbackUtils.getAddress(callback);
		final Long thisAgent = agentCallback.getPersonalInfo().getUserId();
		Items items = SelectAddressItems.create(agentCallback.getObjectsCache());

		SelectAddressListener selectAddressListener = new BaseSelectAddressListener(agentCallback) {
			@Override
			public boolean addressSelected(AddressEx address) {
				LOG.entering("addressSelected", address);
				return makeCall(agentCallback, address, MakeCallReason.callback(callback));
			}
		};

		SelectAddressController controller = new SelectAddressController(parent, MAKE_CALL_KEY, address, thisAgent,
				items, Strings.ACTION_MAKE_CALL, options, selectAddressListener, agentCallback.getPersonalInfo()
						.getPhoneNumberFormat());
		controller.setProcessButtonTitle(Strings.ACTION_MAKE_CALL);
		// Only the callback's own campaign is offered, with no list and no default.
		controller.initCampaigns(null, callback.getCampaignId(), null);
		controller.show();
	}

	/**
	 * Returns false after warning when a voice task is already active or the station is
	 * restarting, in that order.
	 */
	private static boolean makeCall(final AgentCallback agentCallback, final AddressEx addressEx,
			final MakeCallReason makeCallReason) {
		if(agentCallback.hasActiveVoiceTask()) {
			Five9OptionPane.showWarningDialog(agentCallback.getMainFrame(), MessageConstants.MSG_ALREADY_ON_CALL);
			return false;
		}

		if(agentCallback.isRestartingStation()) {
			Five9OptionPane.showWarningDialog(agentCallback.getMainFrame(), Messages.WARN_RESTARTING_STATION);
			return false;
		}

		// The call is placed only inside the Runnable that the TCPA controller runs once the
		// address is confirmed. The true returned below does not depend on whether that Runnable
		// runs.
		TcpaController.runIfAddressConfirmed(agentCallback.getMainFrame(), Strings.ACTION_MAKE_CALL, addressEx,
				agentCallback, new Runnable() {
					@Override
					public void run() {
						agentCallback.getTaskManager().makeCall(addressEx.address, addressEx.campaignId, makeCallReason);
					}
				});
		return true;
	}

	/**
	 * Shared by both dialog kinds. It supplies the agent state poller for the agent's task
	 * manager, and subclasses implement only addressSelected.
	 */
	private static abstract class BaseSelectAddressListener extends SelectAddressAdapter {
		private final AgentCallback agentCallback;

		public BaseSelectAddressListener(AgentCallback agentCallback) {
			this.agentCallback = agentCallback;
		}

		@Override
		public AgentStatePoller getAgentStatePoller() {
			return AgentStatePollerImpl.getInstance(agentCallback.getTaskManager());
		}
	}
}
