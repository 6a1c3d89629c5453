package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.agent.control.PanelController;

import javax.swing.Icon;

/**
 * Allows implementors to perform various updates on the agent UI.
 */
public interface AgentUICallback {
    /**
     * Activates this confPanel.
     */
    void activate(PanelController panel);

    /**
     * Enables/disables the visibility of the confPanel.
     * @param visible {@code true} to make panel visible
     */
    void show(PanelController panel, boolean visible);

    /**
     * Changes the node icon.
     */
    void changeIcon(PanelController panel, Icon icon);

    /**
     * Show/hide number indicator.
     */
    void setNumber(PanelController panel, int number, BadgeMode mode);

    /**
     * Enables/disables icon flashing effect.
     */
    void flash(PanelController panel, boolean flashing);

    /**
     * Badge mode types.
     */
    enum BadgeMode {
        /**
         * Badge for active entity
         */
        ACTIVE,
        /**
         * Badge for queued (or after active) entity
         */
        QUEUED
    }
}
