/*
 * Wraps a removed user-skill assignment, with current passed as null.
 */
package com.syratec.cc.skill.event;

public class UserSkillRemovedEvent extends UserSkillConfigEvent {

    public UserSkillRemovedEvent(UserSkillValue previous) {
        super(previous, null);
    }
}
