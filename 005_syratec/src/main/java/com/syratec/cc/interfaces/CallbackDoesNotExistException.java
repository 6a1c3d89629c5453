/*
 * Checked exception whose message embeds the id, e.g. 42 gives "Callback with id 42 does not
 * exist".
 */
package com.syratec.cc.interfaces;

public class CallbackDoesNotExistException extends Exception {

    public CallbackDoesNotExistException(long callbackId) {
        super("Callback with id " + callbackId + " does not exist");
    }
}
