/*
 * Wraps ACD statistics values in holders for a value holder map registered under ACD_STATS, and
 * keys each holder by the value's own id.
 */
package com.syratec.inf.dashboard.stats;

import com.syratec.inf.dashboard.metadata.EntityDataType;
import com.syratec.inf.interfaces.ACDStatsValue;

class AcdStatsValueHolderMap extends ValueHolderMap<ACDStatsValue>{
	public AcdStatsValueHolderMap() {
		super(EntityDataType.ACD_STATS);
	}
	static class AcdStatsValueHolder extends ValueHolder<ACDStatsValue>{



		public AcdStatsValueHolder(ACDStatsValue value) {
			super(value);
		}

		/**
		 * A null id is mapped to key 0.
		 */
		@Override public long getId() {
			return value.getId() != null ? value.getId() : 0;
		}
	}
	
	@Override
	public ValueHolder<ACDStatsValue> createHolder(ACDStatsValue value) {
		return new AcdStatsValueHolder(value);
	}

}
