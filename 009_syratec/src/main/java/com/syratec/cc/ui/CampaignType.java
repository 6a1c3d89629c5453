package com.syratec.cc.ui;

/** The kinds of campaign, as their flags tell them. */
public enum CampaignType {
    /**
     * The declaration order fixes ordinal() and compareTo for these constants.
     */
    INBOUND,
    OUTBOUND,
    AUTODIAL
}
