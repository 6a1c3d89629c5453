/*
 * Checked exception raised for a forbidden supervisor action, keeping the agent id both in the
 * message and for getAgentId.
 */
package com.syratec.cc.interfaces;

/**
 * The supervisor may not manage the agent.
 */
public class SupervisorCantManageAgentException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Long agentId;

	public SupervisorCantManageAgentException(Long agentId) {
		super("Supervisor can't manage agent " + agentId);
		this.agentId = agentId;
	}

	public Long getAgentId() {
		return agentId;
	}
}
