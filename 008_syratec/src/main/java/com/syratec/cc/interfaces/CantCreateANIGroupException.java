/*
 * Checked error naming the ANI group that could not be created.
 */
package com.syratec.cc.interfaces;

public class CantCreateANIGroupException extends Exception {

    public CantCreateANIGroupException(String groupName) {
        super("ANI group " + groupName + " cannot be created");
    }
}
