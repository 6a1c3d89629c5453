/*
 * Contract for a panel hosted by the agent UI. A panel receives its UI callback and loads its
 * data, exposes its component, tracks activation, and offers its own icons, label, tooltip,
 * activate action, tool buttons, menu and option items.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.agent.AgentUICallback;

import java.awt.Component;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public interface PanelController {
	void setUICallback(AgentUICallback uiCallback);

	void initialLoad();

	Component getPanel();

	void activated();

	void deactivated();

	boolean isActive();

	Collection<Component> createToolButtons();

	Icon getIcon();

	Icon getHeaderIcon();

	String getLabelEx();

	String getTooltip();

	Action getActivateAction();

	JMenu createMenu();

	Collection<JMenuItem> createOptionItems();
}
