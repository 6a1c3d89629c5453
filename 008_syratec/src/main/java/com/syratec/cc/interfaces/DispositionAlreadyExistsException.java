/*
 * Checked exception whose message names the disposition name that is already taken.
 */
package com.syratec.cc.interfaces;

public class DispositionAlreadyExistsException extends Exception {

    public DispositionAlreadyExistsException(String name) {
        super("Disposition with name " + name + " already exists");
    }
}
