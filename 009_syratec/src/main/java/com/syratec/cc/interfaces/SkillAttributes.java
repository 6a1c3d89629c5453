package com.syratec.cc.interfaces;

/**
 * Attributes of a user's membership in a skill.
 */
public final class SkillAttributes {

    /**
     * The level a user gets in a skill the user is added to (the level of a membership whose
     * "Level" attribute is not given).
     */
    public static final long DEFAULT_LEVEL = 1L;

    /**
     * Only holds constants; no instances are made.
     */
    private SkillAttributes() {
    }
}
