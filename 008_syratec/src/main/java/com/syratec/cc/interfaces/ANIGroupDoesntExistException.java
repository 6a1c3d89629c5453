package com.syratec.cc.interfaces;

/**
 * An ANI group is missing: either the named group, or the group a dial profile selects for
 * outbound or for transfer/conference calls.
 */
public class ANIGroupDoesntExistException extends Exception {

    public enum Type {
        OUTBOUND, TRANSCONF
    }

    public ANIGroupDoesntExistException(String groupName) {
        super("ANI group " + groupName + " doesn't exist");
    }

    /**
     * The message names the enum constant, e.g. "ANI group for OUTBOUND calls doesn't exist".
     */
    public ANIGroupDoesntExistException(Type type) {
        super("ANI group for " + type + " calls doesn't exist");
    }
}
