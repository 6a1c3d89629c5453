/*
 * Supplies what a CRM record selection window needs: the viewed CRM fields, a loader that fetches
 * candidate records, a selector that acts on the chosen record, a title comment, button text and a
 * parent window. The constructors chain down to the full one and fill in defaults. The static
 * selectCrmAndExecute methods build one for a phone address and hand it either to a modal dialog
 * or to the window singleton manager.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.ui.ViewedCRMField;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.AgentTask;
import com.syratec.cc.ui.agent.model.CRMLoader;
import com.syratec.cc.ui.agent.ui.selectcrm.CRMSelector;
import com.syratec.cc.ui.agent.ui.selectcrm.SelectCRMRecordController;
import com.syratec.cc.ui.agent.ui.selectcrm.SelectCRMRecordDialog;
import com.syratec.cc.ui.agent.ui.selectcrm.SelectCRMRecordHandler;
import com.syratec.constants.client.UIConstants;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.ui.WindowSingletonManager;

import java.awt.Window;
import java.util.Collection;

class SelectCRMRecordControllerImpl implements SelectCRMRecordController
{
	private final AgentCallback callback;
	private final CRMLoader loader;
	private final CRMSelector selector;
	private final String titleComment;
	private final String buttonText;
	private final Window parent;

	public SelectCRMRecordControllerImpl(AgentCallback callback, CRMLoader loader, CRMSelector selector, String titleComment, String buttonText, Window parent)
	{
		this.callback = callback;
		this.loader = loader;
		this.selector = selector;
		this.titleComment = titleComment;
		this.buttonText = buttonText;
		this.parent = parent;
	}

	/**
	 * Defaults the parent window to the agent's main frame.
	 */
	public SelectCRMRecordControllerImpl(AgentCallback callback, CRMLoader loader, CRMSelector selector, String titleComment, String buttonText)
	{
		this(callback, loader, selector, titleComment, buttonText, callback.getMainFrame());
	}

	/**
	 * Defaults the button text to the shared UI_SELECT constant.
	 */
	public SelectCRMRecordControllerImpl(AgentCallback callback, CRMLoader loader, CRMSelector selector, String titleComment)
	{
		this(callback, loader, selector, titleComment, UIConstants.UI_SELECT);
	}

	/**
	 * Takes the loader and the selector from the task; LEAVE_LOADED is the option every selection
	 * made through this constructor passes to task.setCRMRecord.
	 */
	public SelectCRMRecordControllerImpl(AgentCallback callback, AgentTask task, String titleComment)
	{
		this(callback, task.getCRMLoader(), new TaskCRMSelector(task, AgentTask.SetCRMRecordOption.LEAVE_LOADED), titleComment);
	}

	public Collection<ViewedCRMField> getViewedCRMFields()
	{
		return callback.getCRMManager().getViewedCRMFields();
	}

	public CRMLoader getLoader()
	{
		return loader;
	}

	public CRMSelector getSelector()
	{
		return selector;
	}

	public String getTitleComment()
	{
		return titleComment;
	}

	public String getButtonText()
	{
		return buttonText;
	}

	public Window getParent()
	{
		return parent;
	}

	/**
	 * Shows a modal SelectCRMRecordDialog over the given parent. Because the dialog is modal,
	 * setVisible(true) blocks until it is closed, so this call returns only after the agent is
	 * done choosing. The phone number format is read once, before the dialog is built.
	 */
	public static void selectCrmAndExecute(final AgentCallback callback, Address address, CRMLookupResult crmLookupResult, String buttonText, final Window parent,
										   final AddressExecutor addressExecutor)
	{
		final PhoneUtils.NumberFormat nf = callback.getPersonalInfo().getPhoneNumberFormat();

		DialogShower dialogShower = new DialogShower()
		{
			public void show(SelectCRMRecordController controller)
			{
				SelectCRMRecordDialog dialog = new SelectCRMRecordDialog(controller, nf);
				dialog.setModal(true);
				dialog.setVisible(true);
			}
		};

		selectCrmAndExecute(callback, address, crmLookupResult, buttonText, parent, addressExecutor, dialogShower);
	}

	/**
	 * Instead of a blocking dialog, hands a SelectCRMRecordHandler to the window singleton manager
	 * under windowId. The main frame is used as the controller's parent window.
	 */
	public static void selectCrmAndExecute(final AgentCallback callback, Address address, CRMLookupResult crmLookupResult, String buttonText, final Object windowId,
										   final AddressExecutor addressExecutor)
	{
		DialogShower dialogShower = new DialogShower()
		{
			public void show(SelectCRMRecordController controller)
			{
				SelectCRMRecordHandler handler = new SelectCRMRecordHandler(controller, (callback.getPersonalInfo().getPhoneNumberFormat()));
				WindowSingletonManager.getInstance().show(windowId, handler);
			}
		};

		selectCrmAndExecute(callback, address, crmLookupResult, buttonText, callback.getMainFrame(), addressExecutor, dialogShower);
	}

	private interface DialogShower
	{
		void show(SelectCRMRecordController controller);
	}

	/**
	 * The address's external number does double duty: it is the lookup key for the CRM loader and
	 * the title comment shown in the window. The selector is built from the address and
	 * addressExecutor, so what happens after a record is picked is up to them.
	 */
	private static void selectCrmAndExecute(final AgentCallback callback, Address address, CRMLookupResult crmLookupResult, String buttonText, final Window parent,
										    final AddressExecutor addressExecutor, DialogShower dialogShower)
	{
		final String number = address.getExternal().getNumber();
		final CRMLoader loader = callback.getCRMManager().createCRMLoader(number, crmLookupResult);
		final AddressCRMSelector selector = new AddressCRMSelector(address, addressExecutor);

		final SelectCRMRecordController controller = new SelectCRMRecordControllerImpl(callback, loader, selector, number, buttonText, parent);

		dialogShower.show(controller);
	}
}
