package com.syratec.cc.campaign.disposition.notifications;

/**
 * The name is the placeholder key; the value is its replacement text.
 */
public interface Formatter {
    /**
     * Name of the replaced field.
     */
    String getName();

    /**
     * Value of the replaced field.
     */
    String getValue();
}
