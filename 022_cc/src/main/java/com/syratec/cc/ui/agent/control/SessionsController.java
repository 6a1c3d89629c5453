/*
 * Controls the session history tab. It builds a SessionsPanel for the agent, supplies its icons
 * and label, and shows the tab only while the agent's permissions report voice enabled.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.AgentPanelBase;
import com.syratec.cc.ui.agent.SessionsPanel;
import com.syratec.cc.ui.agent.model.AgentPermissions;
import com.syratec.cc.ui.agent.model.AgentPermissionsListener;
import com.syratec.cc.ui.i18n.agent.Strings;

import javax.swing.Icon;

class SessionsController extends PanelControllerBase
{
	private final SessionsPanel panel;

	public SessionsController(AgentCallback callback)
	{
		panel = new SessionsPanel(callback);
		// The listener reacts only to later permission changes; the constructor itself does not
		// set the tab's visibility.
		callback.getPermissions().addListener(new AgentPermissionsListenerImpl());
	}

	public Icon getHeaderIcon()
	{
		return CCImageCache.getSingleton().getIcon("resources/images/sessionhistory-header.png");
	}

	public Icon getIcon()
	{
		return CCImageCache.getSingleton().getIcon("resources/images/sessionhistory.png");
	}

	public String getLabelEx()
	{
		return Strings.ACTION_SESSION_HISTORY;
	}

	/**
	 * Nothing to load ahead of time; the panel is created in the constructor.
	 */
	public void initialLoad()
	{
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
			show(permissions.isVoiceEnabled());
		}
	}
}
