package com.syratec.cc.interfaces.freedom;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Immutable pairing of a skill id with a level; equal when both are.
 */
@ToString
@EqualsAndHashCode
public class SkillLevelValue implements Serializable {
    private final long skillId;
    private final int level;

    public SkillLevelValue(long skillId, int level) {
        this.skillId = skillId;
        this.level = level;
    }

    public long getSkillId() {
        return skillId;
    }

    public int getLevel() {
        return level;
    }
}
