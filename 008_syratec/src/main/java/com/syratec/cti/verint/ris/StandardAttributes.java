package com.syratec.cti.verint.ris;

/**
 * The standard attributes of a RIS call session.
 */
public enum StandardAttributes implements Attribute {
    ANI("ANI"),
    DNIS("DNIS"),
    /**
     * Sent as "CallDirection". The key, not the constant name, goes into attribute maps.
     */
    CALL_DIRECTION("CallDirection");

    private final String key;

    StandardAttributes(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
