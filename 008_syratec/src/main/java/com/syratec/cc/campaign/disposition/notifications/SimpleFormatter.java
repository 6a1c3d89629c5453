/*
 * Pairs a field name with a fixed replacement value, both set once in the constructor and returned
 * unchanged; toString renders them as name=value.
 */
package com.syratec.cc.campaign.disposition.notifications;

/**
 * A field whose replacement text is given as it is.
 */
public class SimpleFormatter implements Formatter {

    private final String name;
    private final String value;

    public SimpleFormatter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
