/*
 * Serves as the embedded primary key of a link between a user group and a prompt. The key is built
 * from two lazy many-to-one references, whose join columns user_group_fk and prompt_fk form the
 * key columns. equals, hashCode and toString all go through the private userGroupId and promptId
 * helpers, which read only the referenced entities' ids. The key therefore acts as a value based
 * on ids alone. The no-argument constructor serves the persistence provider, and the two-argument
 * one builds a complete key.
 */
package com.syratec.datamodel.entities.customer;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import org.hibernate.annotations.ForeignKey;

/**
 * Composite key of a user group's prompt: the user group and the prompt.
 */
@Embeddable
public class UserGroupPromptEmbeddedId implements Serializable {

    /**
     * Composite keys must be Serializable; this fixes the version so stored serialized keys stay
     * readable.
     */
    private static final long serialVersionUID = 1L;

    private UserGroup userGroup;
    private Prompt prompt;

    public UserGroupPromptEmbeddedId() {
    }

    public UserGroupPromptEmbeddedId(UserGroup userGroup, Prompt prompt) {
        this.userGroup = userGroup;
        this.prompt = prompt;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "user_group_fk", nullable = false)
    @ForeignKey(name = "fk_user_group_prompts_user_group")
    public UserGroup getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(UserGroup userGroup) {
        this.userGroup = userGroup;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "prompt_fk", nullable = false)
    @ForeignKey(name = "fk_user_group_prompts_prompt")
    public Prompt getPrompt() {
        return prompt;
    }

    public void setPrompt(Prompt prompt) {
        this.prompt = prompt;
    }

    /**
     * Gives null for a missing group, so two keys with no group on either side count as equal on
     * that part.
     */
    @Transient
    private Long userGroupId() {
        return userGroup != null ? userGroup.getId() : null;
    }

    @Transient
    private Long promptId() {
        return prompt != null ? prompt.getId() : null;
    }

    /**
     * Keys are equal when they name the same group and prompt ids, so a key built from stubs that
     * carry only the ids finds the stored row.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;
        // Uses instanceof, not getClass, so a subclass instance can equal a plain key with the
        // same ids.
        if (!(other instanceof UserGroupPromptEmbeddedId))
            return false;
        UserGroupPromptEmbeddedId that = (UserGroupPromptEmbeddedId) other;
        // Objects.equals treats two null ids as equal, so a key is never rejected just because one
        // side is unset.
        return java.util.Objects.equals(userGroupId(), that.userGroupId()) && java.util.Objects.equals(promptId(), that.promptId());
    }

    @Override
    public int hashCode() {
        // Hashes the same two ids that equals compares, so equal keys always hash alike. HashSet
        // and the persistence context rely on this.
        return java.util.Objects.hash(userGroupId(), promptId());
    }

    /**
     * Gives userGroupId:promptId, for example 12:7.
     */
    @Override
    @Transient
    public String toString() {
        // A missing side prints as null; for example, a key with no prompt and group 12 gives
        // 12:null.
        return userGroupId() + ":" + promptId();
    }
}
