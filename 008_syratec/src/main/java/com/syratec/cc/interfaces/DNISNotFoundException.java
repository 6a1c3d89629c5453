/*
 * Checked exception whose message carries the DNIS id that was looked up.
 */
package com.syratec.cc.interfaces;

public class DNISNotFoundException extends Exception {

    public DNISNotFoundException(Long dnisId) {
        super("DNIS with id " + dnisId + " is not found");
    }
}
