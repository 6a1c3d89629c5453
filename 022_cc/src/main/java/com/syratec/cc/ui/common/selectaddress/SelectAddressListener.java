package com.syratec.cc.ui.common.selectaddress;

import com.syratec.cc.ui.IPersistentItem;

import java.awt.Component;

import javax.swing.JButton;

/** What the address chooser asks of its user and tells it. */
public interface SelectAddressListener {

    /** The agent chose the address; true when the chooser may close. */
    boolean addressSelected(AddressEx addressEx);

    /** Whether the chooser may be closed now. */
    boolean canClose();

    /**
     * Nothing is returned, so the closing cannot be held up from here; whether the chooser may
     * close is asked through canClose instead.
     */
    void dialogClosed();

    /** The controls of the chooser should be brought up to date. */
    void updateControls();

    /** Where the agents' states come from (null for none). */
    AgentStatePoller getAgentStatePoller();

    /** A pane shown under the address (null for none). */
    Component getAdditionalPane();

    /** A button shown beside the process button (null for none). */
    JButton getAdditionalButton();

    /** Adds what the chooser's user keeps between sessions. */
    void addPersistentItems(IPersistentItem<?> parent);

    /** Whether a call to an agent or a skill may go to the voicemail. */
    boolean recordVoicemail();
}
