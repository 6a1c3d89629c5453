/*
 * Wraps a removed profile-skill link, with null as the current value.
 */
package com.syratec.cc.skill.event;

public class UserProfileSkillRemovedEvent extends UserProfileSkillConfigEvent {

    public UserProfileSkillRemovedEvent(UserProfileSkillValue previous) {
        super(previous, null);
    }
}
