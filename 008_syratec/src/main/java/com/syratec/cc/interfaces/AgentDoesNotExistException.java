/*
 * Checked exception whose message names the agent id that was not found.
 */
package com.syratec.cc.interfaces;

public class AgentDoesNotExistException extends Exception {

    public AgentDoesNotExistException(long agentId) {
        super("Agent with id " + agentId + " does not exist");
    }
}
