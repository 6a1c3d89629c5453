package com.syratec.cc.ui.agent;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Base class for all agent panels.
 */
public abstract class AgentPanelBase  {

	protected AgentCallback callback;
	private Component contentPanel;

	public AgentPanelBase(AgentCallback callback) {
		this.callback = callback;
		this.contentPanel = null;
	}

	/**
	 * Returns component that contains panel graphical view.
	 */
	public Component getContentPanel() {
		// the panel is created once and reused afterwards
		if (contentPanel == null) {
			// Created lazily on first request and then reused, so subclasses must not depend on it
			// existing after construction.
			contentPanel = createContentPanel();
		}
		return contentPanel;
	}

    public AgentCallback getCallback() {
        return callback;
    }


    /**
	 * Create panel graphical view content.
	 */
	abstract protected Component createContentPanel();

    /**
     * Registers accelerator through the callback.
     * @param accelerator accelerator
     * @param action action
     */
    protected void registerAccelerator(KeyStroke accelerator, Action action) {
        callback.registerAccelerator(accelerator, action);
    }

}
