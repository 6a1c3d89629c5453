package com.syratec.cti.verint.ris;

/**
 * An attribute (key and value) sent with a RIS request.
 */
public interface Attribute {

    /** The key the value is sent under. */
    String getKey();
}
