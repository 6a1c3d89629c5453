package com.syratec.cti.verint.ris;

/**
 * Attributes that tie a RIS session to other data.
 */
public enum SpecialAttributes implements Attribute {
    /** The UUID of the SIPREC session that records the call. */
    SIPREC_UUID("SIPRECUUID");

    /**
     * The sent key differs from the constant name. Use getKey when building attribute maps.
     */
    private final String key;

    SpecialAttributes(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
