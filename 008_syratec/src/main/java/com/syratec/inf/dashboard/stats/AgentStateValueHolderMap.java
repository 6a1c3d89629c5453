/*
 * Wraps agent state values in holders for a value holder map registered under AGENT_STATE, and
 * keys each holder by the value's own id.
 */
package com.syratec.inf.dashboard.stats;

import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.inf.dashboard.metadata.EntityDataType;

public class AgentStateValueHolderMap extends ValueHolderMap<AgentStateValue>{
	public AgentStateValueHolderMap() {
		super(EntityDataType.AGENT_STATE);
	}
	static class AgentStateValueHolder extends ValueHolder<AgentStateValue>{



		public AgentStateValueHolder(AgentStateValue value) {
			super(value);
		}

		/**
		 * A null id becomes key 0, so every value without an id shares that key.
		 */
		@Override public long getId() {
			return value.getId() != null ? value.getId() : 0;
		}
	}
	
	@Override
	public ValueHolder<AgentStateValue> createHolder(AgentStateValue value) {
		return new AgentStateValueHolder(value);
	}

}
