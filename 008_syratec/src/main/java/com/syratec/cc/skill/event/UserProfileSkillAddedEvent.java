/*
 * Wraps an added profile-skill link, with null as the previous value.
 */
package com.syratec.cc.skill.event;

public class UserProfileSkillAddedEvent extends UserProfileSkillConfigEvent {

    public UserProfileSkillAddedEvent(UserProfileSkillValue current) {
        super(null, current);
    }
}
