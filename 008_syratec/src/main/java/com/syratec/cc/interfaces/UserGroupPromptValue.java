package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * A prompt of a user group (skill) with the name it is shown under there. A group holds a prompt
 * once, so two values are equal when their group and prompt are.
 */
public class UserGroupPromptValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String displayName;
    private Long userGroupId;
    private Long promptId;

    public UserGroupPromptValue(String displayName, Long userGroupId, Long promptId) {
        this.displayName = displayName;
        this.userGroupId = userGroupId;
        this.promptId = promptId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Long getUserGroupId() {
        return userGroupId;
    }

    /**
     * userGroupId is part of equals and hashCode. Changing it while the value sits in a HashSet
     * leaves it unreachable there.
     */
    public void setUserGroupId(Long userGroupId) {
        this.userGroupId = userGroupId;
    }

    public Long getPromptId() {
        return promptId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof, not getClass, so a subclass equals a base value with the same group and
        // prompt.
        if (!(o instanceof UserGroupPromptValue)) {
            return false;
        }
        UserGroupPromptValue other = (UserGroupPromptValue) o;
        // The display name is left out, so the same prompt under another name is equal and hashes
        // alike.
        return Objects.equals(userGroupId, other.userGroupId) && Objects.equals(promptId, other.promptId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userGroupId, promptId);
    }

    @Override
    public String toString() {
        return "UserGroupPromptValue[userGroupId=" + userGroupId + ", promptId=" + promptId + ", displayName="
                + displayName + "]";
    }
}
