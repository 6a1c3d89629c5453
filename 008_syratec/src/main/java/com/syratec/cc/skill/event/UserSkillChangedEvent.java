/*
 * Wraps a user-skill change, carrying both previous and current values.
 */
package com.syratec.cc.skill.event;

public class UserSkillChangedEvent extends UserSkillConfigEvent {

    public UserSkillChangedEvent(UserSkillValue previous, UserSkillValue current) {
        super(previous, current);
    }
}
