/*
 * Serializable per-domain counts of agents and calls, set once by a package-private constructor.
 */
package com.syratec.ha;

import java.io.Serializable;

public class MgrDomainStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	MgrDomainStatus(long domainId, int agentCount, int callCount) {
		this.agentCount = agentCount;
		this.domainId = domainId;
		this.callCount = callCount;
	}
	int agentCount;
	long domainId;
	int callCount;

	public int getAgentCount() {
		return agentCount;
	}
	public long getDomainId() {
		return domainId;
	}
	public int getCallCount() {
		return callCount;
	}
}
