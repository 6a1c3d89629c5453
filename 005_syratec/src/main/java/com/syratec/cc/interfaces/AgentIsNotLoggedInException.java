/*
 * Checked exception whose only state is the message passed to its constructor.
 */
package com.syratec.cc.interfaces;

public class AgentIsNotLoggedInException extends Exception {

    public AgentIsNotLoggedInException(String message) {
        super(message);
    }
}
