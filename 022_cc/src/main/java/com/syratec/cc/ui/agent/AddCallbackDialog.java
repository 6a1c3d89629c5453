/*
 * Creates a new callback. The constructor sets up the shared callback dialog for adding and then
 * shows it. Save hands the entered callback and CRM record to the callback manager, then closes
 * the dialog.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.awt.Frame;
import java.util.Collection;

public class AddCallbackDialog extends CallbackDialog {

	/**
	 * @see CallbackDialog#CallbackDialog(Frame, AgentCallback, Collection, Long,
	 *      Long, CallbackValue, CRMRecordValue, Collection).
	 */
	public AddCallbackDialog(Frame parent, AgentCallback agentCallback,
			Collection<Long> campaigns, Long campaignId, Long defaultCampaign, CallbackValue value,
			CRMRecordValue crmRecordValue, Collection<CRMRecordValue> crmRecords) {

		super(parent, agentCallback, campaigns, campaignId, defaultCampaign, value, crmRecordValue, crmRecords);
		// A callback that is being added cannot already be marked done.
		doneField.setEnabled(false);
		setTitle(UIConstants.TITLE_ADD_CALLBACK);
		// Shown last, once the done field and the title are set.
		setVisible(true);
	}

	@Override
	public void save(CallbackValue value, CRMRecordValue crmRecord) {
		callback.getCallbackManager().addCallback(value, crmRecord);
		dispose();
	}
}
