package com.syratec.inf.stats;

/**
 * Gives the service level settings of a skill.
 */
public interface SkillSLASettingsProvider {

    /** The settings, or null if the skill is not known. */
    SkillSLASettings getSkillSLASettings(Long skillId);
}
