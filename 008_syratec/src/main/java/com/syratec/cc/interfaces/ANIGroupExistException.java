/*
 * Signals that an ANI group with the given name already exists.
 */
package com.syratec.cc.interfaces;

public class ANIGroupExistException extends Exception {

    public ANIGroupExistException(String groupName) {
        super("ANI group " + groupName + " already exists");
    }
}
