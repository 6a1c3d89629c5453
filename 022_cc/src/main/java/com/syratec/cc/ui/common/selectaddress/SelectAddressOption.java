package com.syratec.cc.ui.common.selectaddress;

/** What the address chooser offers and how. */
public enum SelectAddressOption {
    /** A number typed by the agent. */
    EXTERNAL,
    /** A speed dial number. */
    SPEED_DIAL,
    /** An agent. */
    AGENT,
    /** Skills. */
    SKILLS,
    /** Only one skill may be chosen. */
    SINGLE_SKILL,
    /** The agent himself is among the agents. */
    INCLUDE_THIS_AGENT,
    /** A running inbound campaign (to transfer to). */
    INBOUND_RUNNING_CAMPAIGNS,
    /** The address is chosen for the transfer of a call: only agents who may take transfers. */
    CALL_TRANSFER,
    /** The given address may not be changed. */
    READONLY_ADDRESS,
    /** The given campaign may not be changed. */
    READONLY_CAMPAIGN,
    /** No campaign is chosen. */
    NO_CAMPAIGN_SELECTION
}
