/*
 * Immutable pairing of a skill and a profile, each as an id plus a name; Lombok @Data adds
 * getters, equals, hashCode and toString, with no setters for the final fields.
 */
package com.syratec.cc.skill.event;

import lombok.Data;

@Data
public class UserProfileSkillValue {

    private final Long skillId;
    private final String skillName;
    private final Long profileId;
    private final String profileName;

    public UserProfileSkillValue(Long skillId, String skillName, Long profileId, String profileName) {
        this.skillId = skillId;
        this.skillName = skillName;
        this.profileId = profileId;
        this.profileName = profileName;
    }
}
