package com.syratec.cc.interfaces;

/**
 * The extension asked for a user is already taken; the subclasses tell by whom.
 */
public class ExtensionAlreadyInUseException extends Exception {

    /**
     * Catching this type covers both the user and the campaign cases.
     */
    public ExtensionAlreadyInUseException(String message) {
        super(message);
    }
}
