/*
 * Formats a field as "name : value", computed once in the constructor, so ("City", "x") always
 * returns "City : x".
 */
package com.syratec.cc.campaign.disposition.notifications;

public class KeyValFormatter extends SimpleFormatter {
    /**
     * Formatted string so it's not generated each time.
     */
    private String formattedString;

    public KeyValFormatter(String name, String value) {
        super(name, value);
        formattedString = getName() + " : " + super.getValue();
    }

    @Override
    public String getValue() {
        return formattedString;
    }
}
