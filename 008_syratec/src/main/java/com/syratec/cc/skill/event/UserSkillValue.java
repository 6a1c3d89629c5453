/*
 * One skill of one user at a numeric level. Lombok @Data generates getters, equals, hashCode and
 * toString over all five fields.
 */
package com.syratec.cc.skill.event;

import lombok.Data;

/**
 * A skill of a user at a level.
 */
@Data
public class UserSkillValue {

    private final Long skillId;
    private final String skillName;
    private final Long userId;
    private final String userName;
    private final long level;

    public UserSkillValue(Long skillId, String skillName, Long userId, String userName, long level) {
        this.skillId = skillId;
        this.skillName = skillName;
        this.userId = userId;
        this.userName = userName;
        this.level = level;
    }
}
