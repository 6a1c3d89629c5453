/*
 * Pairs a skill id with a level as an immutable, serializable value exposed through Lombok
 * getters.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

import lombok.Getter;
import lombok.ToString;

import java.io.Serializable;

@Getter
@ToString
public class FdmSupervisorSkillLevelValue implements Serializable
{
	private final long skillId;
	private final long level;

	public FdmSupervisorSkillLevelValue(final long skillId, final long level)
	{
		this.skillId = skillId;
		this.level = level;
	}
}
