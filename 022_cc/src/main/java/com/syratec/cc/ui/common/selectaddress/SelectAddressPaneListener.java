package com.syratec.cc.ui.common.selectaddress;

/** What the address pane tells its user. */
public interface SelectAddressPaneListener {

    /** The choice in the pane changed. */
    void updateControls(SelectAddressPane pane);

    /** The agent chose the address. */
    void addressSelected(AddressEx addressEx);

    /** Whether a call to an agent or a skill may go to the voicemail. */
    boolean recordVoicemail();
}
