package com.syratec.cti.verint.ris;

/**
 * The agent events RIS is told of.
 */
public enum AgentEvent {
    /**
     * Passed to AgentManagement.sendRequest with the agent and device ids.
     */
    AgentLogon,
    AgentLogoff
}
