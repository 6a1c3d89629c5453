/*
 * Wraps skill group snapshot values in holders for a value holder map registered under ACD_STATUS,
 * and keys each holder by the snapshot's skill id rather than by a value id.
 */
package com.syratec.inf.dashboard.stats;

import com.syratec.inf.dashboard.metadata.EntityDataType;
import com.syratec.inf.interfaces.SkillGroupSnapshotValue;

public class AcdStatusValueHolderMap extends ValueHolderMap<SkillGroupSnapshotValue> {
	public AcdStatusValueHolderMap() {
		super(EntityDataType.ACD_STATUS);
	}

	static class AcdStatusValueHolder extends ValueHolder<SkillGroupSnapshotValue> {
		public AcdStatusValueHolder(SkillGroupSnapshotValue value) {
			super(value);
		}

		/**
		 * Snapshots that share a skill id get the same key.
		 */
		@Override public long getId() {
			return Long.valueOf(value.getSkillId());
		}
	}

	@Override
	public ValueHolder<SkillGroupSnapshotValue> createHolder(SkillGroupSnapshotValue value) {
		return new AcdStatusValueHolder(value);
	}
}
