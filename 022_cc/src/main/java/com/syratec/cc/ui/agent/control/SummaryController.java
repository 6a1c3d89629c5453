/*
 * Controls the summary tab. It builds a SummaryPanel for the agent and supplies its icons and
 * label. No permission listener is registered, so nothing here changes the tab's visibility, and
 * initialLoad has nothing to do.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.AgentPanelBase;
import com.syratec.cc.ui.agent.SummaryPanel;
import com.syratec.cc.ui.i18n.agent.Strings;

import javax.swing.Icon;

class SummaryController extends PanelControllerBase
{
	private final SummaryPanel panel;

	public SummaryController(AgentCallback callback)
	{
		panel = new SummaryPanel(callback);
	}

	public Icon getHeaderIcon()
	{
		return CCImageCache.getSingleton().getIcon("resources/images/summary-header.png");
	}

	public Icon getIcon()
	{
		return CCImageCache.getSingleton().getIcon("resources/images/summary.png");
	}

	public String getLabelEx()
	{
		return Strings.ACTION_SUMMARY;
	}

	public void initialLoad()
	{
	}

	@Override
	protected AgentPanelBase getAgentPanel()
	{
		return panel;
	}
}
