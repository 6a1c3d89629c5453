/*
 * Wraps a user's newly assigned skill, with previous passed as null.
 */
package com.syratec.cc.skill.event;

public class UserSkillAddedEvent extends UserSkillConfigEvent {

    public UserSkillAddedEvent(UserSkillValue current) {
        super(null, current);
    }
}
