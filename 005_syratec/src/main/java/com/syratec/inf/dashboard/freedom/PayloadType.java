/*
 * Lists the payload kinds, each with a wire name, and maps a wire name back to its constant.
 */
package com.syratec.inf.dashboard.freedom;

import com.syratec.inf.dashboard.metadata.EntityDataType;

public enum PayloadType {
	ACD_STATISTICS("acdStatistics"),
	ACD_STATUS("acdStatus"),
	AGENT_STATE("agentState"),
	AGENT_STATISTICS("agentStatistics"),
	AGENT_STATS("agent_stats"),
	GAMIFICATION_STATS(EntityDataType.GAMIFICATION_STATS.getId()),
	GAMIFICATION_DISPOSITION_STATS(EntityDataType.GAMIFICATION_DISPOSITION_STATS.getId());

	private String name;
	
	private PayloadType(String name) {
		this.name = name;
	}
	
	/**
	 * This is a linear scan by exact, case-sensitive match: "agent_stats" gives AGENT_STATS, while
	 * an unknown name or null gives null.
	 */
	public static PayloadType byId(String name) {
		for(PayloadType t: values()) {
			if(t.name.equals(name)) {
				return t;
			}
		}
		return null;
	}
	public String getName() {
		return name;
	}

}
