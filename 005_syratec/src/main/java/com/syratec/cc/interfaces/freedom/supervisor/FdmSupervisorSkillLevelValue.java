/*
 * Serializable pair of a skill id and a level; updateAgent takes a collection of these.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@AllArgsConstructor
@ToString
public class FdmSupervisorSkillLevelValue implements Serializable {
    private final long skillId;
    private final long level;

}
