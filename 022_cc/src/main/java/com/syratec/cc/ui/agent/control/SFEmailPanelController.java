/*
 * Controls the email panel tab. It builds one model shared by an SFEmailControllerImpl and the
 * SFEmailPanel that displays it, and supplies the tab's icons and label. It shows or hides the tab
 * through the base class whenever agent permissions change. Visibility is set only by a permission
 * change event, not in the constructor.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.AgentPanelBase;
import com.syratec.cc.ui.agent.model.AgentPermissions;
import com.syratec.cc.ui.agent.model.AgentPermissionsListener;
import com.syratec.cc.ui.agent.sfemail.forms.SFEmailControllerImpl;
import com.syratec.cc.ui.agent.sfemail.forms.SFEmailModelImpl;
import com.syratec.cc.ui.agent.sfemail.forms.SFEmailPanel;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.util.Logger;

import javax.swing.Icon;

class SFEmailPanelController extends PanelControllerBase
{
	private static final Logger LOG = new Logger(SFEmailPanelController.class);
	private final SFEmailPanel panel;
	private final SFEmailControllerImpl controller;

	public SFEmailPanelController(AgentCallback callback)
	{
		LOG.entering("init");

		SFEmailModelImpl model = new SFEmailModelImpl();
		controller = new SFEmailControllerImpl(callback, model);
		panel = new SFEmailPanel(controller, model);
		callback.getPermissions().addListener(new AgentPermissionsListenerImpl());
	}

	/**
	 * Nothing is loaded up front; the panel and its controller are already built in the
	 * constructor.
	 */
	public void initialLoad()
	{
	}

	public Icon getIcon()
	{
		return CCImageCache.getSingleton().getIcon("resources/images/email.png");
	}

	public Icon getHeaderIcon()
	{
		return CCImageCache.getSingleton().getIcon("resources/images/email-header.png");
	}

	public String getLabelEx()
	{
		return Strings.ACTION_EMAIL;
	}

	/**
	 * Returns the email controller's warning text unchanged.
	 */
	public String uncompletedEmailWarning()
	{
		return controller.uncompletedEmailWarning();
	}

	@Override
	protected AgentPanelBase getAgentPanel()
	{
		return panel;
	}

	private class AgentPermissionsListenerImpl implements AgentPermissionsListener
	{
		public void permissionsChanged(AgentPermissions permissions)
		{
			show(permissions.canUseSalesforceEmails());
		}
	}
}
