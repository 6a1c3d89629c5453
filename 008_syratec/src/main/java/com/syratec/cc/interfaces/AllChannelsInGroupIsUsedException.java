/*
 * Checked exception that carries only a caller-supplied message.
 */
package com.syratec.cc.interfaces;

public class AllChannelsInGroupIsUsedException extends Exception {

    public AllChannelsInGroupIsUsedException(String message) {
        super(message);
    }
}
