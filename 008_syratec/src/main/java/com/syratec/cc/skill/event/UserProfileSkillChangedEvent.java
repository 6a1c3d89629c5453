/*
 * Wraps a profile-skill link change, carrying its previous and current values together.
 */
package com.syratec.cc.skill.event;

public class UserProfileSkillChangedEvent extends UserProfileSkillConfigEvent {

    public UserProfileSkillChangedEvent(UserProfileSkillValue previous, UserProfileSkillValue current) {
        super(previous, current);
    }
}
