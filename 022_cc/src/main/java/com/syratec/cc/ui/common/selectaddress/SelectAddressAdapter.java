/*
 * Default SelectAddressListener in which every method accepts or does nothing. A chosen address
 * always closes the chooser and closing is always allowed. There is no state poller, extra pane or
 * extra button, nothing is persisted, and voicemail is off. Subclasses override only what they
 * need.
 */
package com.syratec.cc.ui.common.selectaddress;

import com.syratec.cc.ui.IPersistentItem;

import java.awt.Component;

import javax.swing.JButton;

/** An address chooser listener with the defaults: closes on a choice, adds nothing. */
public class SelectAddressAdapter implements SelectAddressListener {

    public boolean addressSelected(AddressEx addressEx) {
        return true;
    }

    public boolean canClose() {
        return true;
    }

    public void dialogClosed() {
    }

    public void updateControls() {
    }

    public AgentStatePoller getAgentStatePoller() {
        return null;
    }

    public Component getAdditionalPane() {
        return null;
    }

    public JButton getAdditionalButton() {
        return null;
    }

    public void addPersistentItems(IPersistentItem<?> parent) {
    }

    public boolean recordVoicemail() {
        return false;
    }
}
