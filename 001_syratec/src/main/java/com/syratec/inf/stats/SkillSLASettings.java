package com.syratec.inf.stats;

import java.io.Serializable;

/**
 * Service level settings of one skill, in milliseconds; a null value means the domain's setting
 * applies.
 */
public class SkillSLASettings implements Serializable {

    /**
     * Changing the fields changes the serialized form; bump this id when they change incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /** Calls answered within this queue time meet the service level. */
    private final Integer speedOfAnswer;
    /** Calls abandoned before this queue time do not count against the service level. */
    private final Integer minimumTime;

    /**
     * Either value may be null, meaning the domain's setting applies; no range check is done here.
     */
    public SkillSLASettings(Integer speedOfAnswer, Integer minimumTime) {
        this.speedOfAnswer = speedOfAnswer;
        this.minimumTime = minimumTime;
    }

    public Integer getSpeedOfAnswer() {
        return speedOfAnswer;
    }

    public Integer getMinimumTime() {
        return minimumTime;
    }

    @Override
    public String toString() {
        return "SkillSLASettings [speedOfAnswer=" + speedOfAnswer + ", minimumTime=" + minimumTime + "]";
    }
}
