/*
 * Wraps agent statistics values in holders for a value holder map registered under AGENT_STATS,
 * and keys each holder by the value's user id.
 */
package com.syratec.inf.dashboard.stats;

import com.syratec.inf.dashboard.metadata.EntityDataType;
import com.syratec.inf.interfaces.AgentStatsValue;

class AgentStatsValueHolderMap extends ValueHolderMap<AgentStatsValue>{
	public AgentStatsValueHolderMap() {
		super(EntityDataType.AGENT_STATS);
	}
	static class AgentStatsValueHolder extends ValueHolder<AgentStatsValue>{



		public AgentStatsValueHolder(AgentStatsValue value) {
			super(value);
		}

		/**
		 * The key comes from getUserId, not from getId.
		 */
		@Override public long getId() {
			return value.getUserId();
		}
	}
	
	@Override
	public ValueHolder<AgentStatsValue> createHolder(AgentStatsValue value) {
		return new AgentStatsValueHolder(value);
	}

}
