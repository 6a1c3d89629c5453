/*
 * Checked exception that carries only the caller's message text.
 */
package com.syratec.cc.interfaces;

public class AgentPermissionException extends Exception {

    public AgentPermissionException(String message) {
        super(message);
    }
}
