/*
 * Holds one user's level in one skill, plus the skill name for display. Equality and hashing use
 * the skill id, user id and level but not the name. The constructors take the skill id as a
 * primitive, so they never set it to null; only the no-argument form and the setter can.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * The level of a user in a skill (user group). Two values are equal when user, skill and level
 * are, so a changed level shows as a different value.
 */
public class UserSkillLevelValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userGroupId;
    private String userGroupName;
    private Long userId;
    /**
     * Primitive, so the no-argument constructor leaves the level at 0 while both ids stay null.
     */
    private long level;

    public UserSkillLevelValue() {
    }

    /**
     * Same as the four-argument form with a null skill name.
     */
    public UserSkillLevelValue(long userGroupId, Long userId, long level) {
        this(userGroupId, null, userId, level);
    }

    public UserSkillLevelValue(long userGroupId, String userGroupName, Long userId, long level) {
        // The primitive long is boxed here, so a value built this way always has a non-null skill
        // id.
        this.userGroupId = userGroupId;
        this.userGroupName = userGroupName;
        this.userId = userId;
        this.level = level;
    }

    public Long getUserGroupId() {
        return userGroupId;
    }

    public void setUserGroupId(Long userGroupId) {
        this.userGroupId = userGroupId;
    }

    public String getUserGroupName() {
        return userGroupName;
    }

    public void setUserGroupName(String userGroupName) {
        this.userGroupName = userGroupName;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof, so an instance of a subclass can equal an instance of this class.
        if (!(o instanceof UserSkillLevelValue)) {
            return false;
        }
        UserSkillLevelValue other = (UserSkillLevelValue) o;
        // The skill name is left out. For example, (skill 5, "Sales", user 7, level 3) equals
        // (skill 5, null, user 7, level 3), but not (skill 5, "Sales", user 7, level 4).
        return level == other.level && Objects.equals(userGroupId, other.userGroupId)
                && Objects.equals(userId, other.userId);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so values that differ only in skill
        // name get the same hash, as equals requires.
        return Objects.hash(userGroupId, userId, level);
    }

    @Override
    public String toString() {
        return "UserSkillLevelValue[userGroupId=" + userGroupId + ", userGroupName=" + userGroupName + ", userId="
                + userId + ", level=" + level + "]";
    }
}
