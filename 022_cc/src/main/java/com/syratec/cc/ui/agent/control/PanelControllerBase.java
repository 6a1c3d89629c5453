/*
 * Shared base for panel controllers. It keeps the UI callback, the activation flag and a set of
 * flash causes, and it forwards show, badge number and flash requests to the UI callback.
 * setUICallback must run before activate, show, setNumber or flash, since they call the callback
 * directly. Activation clears every flash cause and stops flashing, and it also triggers
 * updateActions, which subclasses may override.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.AgentPanelBase;
import com.syratec.cc.ui.agent.AgentUICallback;
import com.syratec.i18n.Translator;
import com.syratec.util.Logger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

abstract class PanelControllerBase implements PanelController {
	private final static Logger LOG = new Logger(PanelControllerBase.class);

	private AgentUICallback uiCallback;
	private Action activateAction;
	private boolean active;
	/**
	 * Each element is one pending reason to flash. null is a valid cause, used by flash(boolean).
	 */
	private final Set<Object> flashCauses = new HashSet<Object>();

	/**
	 * Also creates the activate action, so getActivateAction returns null until this runs.
	 */
	@Override
	public void setUICallback(AgentUICallback uiCallback) {
		this.uiCallback = uiCallback;
		this.activateAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				PanelControllerBase.this.uiCallback.activate(PanelControllerBase.this);
			}
		};
	}

	@Override
	public Action getActivateAction() {
		return activateAction;
	}

	@Override
	public String getTooltip() {
		return Translator.getPureLabel(getLabelEx());
	}

	@Override
	public void activated() {
		active = true;
		flashCauses.clear();
		flash(false);
		updateActions();
	}

	@Override
	public void deactivated() {
		active = false;
		updateActions();
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public Component getPanel() {
		return getAgentPanel().getContentPanel();
	}

	/**
	 * The default returns null for tool buttons; the menu and option items below do the same, and
	 * subclasses override them to supply their own.
	 */
	@Override
	public Collection<Component> createToolButtons() {
		return null;
	}

	@Override
	public JMenu createMenu() {
		return null;
	}

	@Override
	public Collection<JMenuItem> createOptionItems() {
		return null;
	}

	protected void updateActions() {
	}

	protected abstract AgentPanelBase getAgentPanel();

	protected AgentCallback getCallback() {
		return getAgentPanel().getCallback();
	}

	protected AgentUICallback getUICallback() {
		return this.uiCallback;
	}

	protected void activate() {
		uiCallback.activate(this);
	}

	protected void show(boolean shown) {
		uiCallback.show(this, shown);
	}

	protected void setNumber(int n) {
		setNumber(n, AgentUICallback.BadgeMode.ACTIVE);
	}

	protected void setNumber(int n, AgentUICallback.BadgeMode badgeMode) {
		uiCallback.setNumber(this, n, badgeMode);
	}

	protected void flash(boolean value) {
		flash(value, null);
	}

	/**
	 * While the panel is active, flash requests to turn on are ignored. Turning off removes only
	 * the given cause and stops the flash once no cause is left. Example: flash(true,"a"),
	 * flash(true,"b"), flash(false,"a") keeps flashing, and then flash(false,"b") stops it.
	 */
	protected void flash(boolean value, Object cause) {
		LOG.entering("flash", value, cause);

		if(value) {
			if(active) {
				return;
			}

			flashCauses.add(cause);
		} else {
			// Removing an absent cause changes nothing, but the UI is still told to stop if the
			// set is empty.
			flashCauses.remove(cause);

			if(isFlash()) {
				return;
			}
		}

		uiCallback.flash(this, value);
	}

	protected boolean isFlash() {
		return !flashCauses.isEmpty();
	}
}
