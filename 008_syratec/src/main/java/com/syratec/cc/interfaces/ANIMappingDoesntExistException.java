package com.syratec.cc.interfaces;

/**
 * The ANI mapping a dial profile selects for outbound or for transfer/conference calls is missing.
 */
public class ANIMappingDoesntExistException extends Exception {

    public enum Type {
        OUTBOUND, TRANSCONF
    }

    /**
     * The constant name goes into the message, e.g. "ANI mapping for TRANSCONF calls doesn't
     * exist".
     */
    public ANIMappingDoesntExistException(Type type) {
        super("ANI mapping for " + type + " calls doesn't exist");
    }
}
