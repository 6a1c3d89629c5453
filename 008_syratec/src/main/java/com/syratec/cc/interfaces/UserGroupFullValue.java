/*
 * Extends the group settings of the base class with the message of the day and the whisper prompt
 * id, and holds members and prompts as arrays beside six change lists that are applied on save.
 * The array setters turn null into an empty array, so the arrays, getUsers and toString never meet
 * null. The copy constructor gives the copy its own arrays and lists but shares the items in them.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.UserKeyValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A user group (skill) with everything in it: message of the day, members, prompts and whisper
 * prompt. The changes to be saved travel with it: the members added, removed and updated (a new
 * skill "Level" attribute) and the prompts added, removed and updated.
 */
public class UserGroupFullValue extends UserGroupValue {

    private static final long serialVersionUID = 1L;

    private String motD;
    /**
     * Starts empty rather than null, which the copy constructor's clone and getUsers rely on.
     */
    private UserKeyValue[] userKeys = new UserKeyValue[0];
    private UserGroupPromptValue[] prompts = new UserGroupPromptValue[0];
    private Long whisperPromptId;

    /**
     * The change lists start empty; the updated user keys and all three prompt lists have no
     * setters, so callers fill them through the live collections their getters return.
     */
    private Collection<UserKeyValue> addedUserKeys = new ArrayList<>();
    private Collection<UserKeyValue> removedUserKeys = new ArrayList<>();
    private Collection<UserKeyValue> updatedUserKeys = new ArrayList<>();
    private Collection<UserGroupPromptValue> addedPrompts = new ArrayList<>();
    private Collection<UserGroupPromptValue> removedPrompts = new ArrayList<>();
    private Collection<UserGroupPromptValue> updatedPrompts = new ArrayList<>();

    public UserGroupFullValue() {
    }

    public UserGroupFullValue(Long id, String name, String description, String motD, long flags,
                              long keepVMailsDaysInterval, long keepVMailsWeeksInterval, int keepVMailsIntervalType,
                              Integer minimumTime, Integer speedOfAnswer) {
        super(id, name, description, flags, keepVMailsDaysInterval, keepVMailsWeeksInterval, keepVMailsIntervalType,
                minimumTime, speedOfAnswer);
        this.motD = motD;
    }

    /**
     * A copy: the arrays and change lists are copied, their items shared.
     */
    public UserGroupFullValue(UserGroupFullValue other) {
        super(other);
        this.motD = other.motD;
        // clone makes a new array holding the same items, so replacing an entry in the copy leaves
        // the original's array alone, while edits to a shared item show in both.
        this.userKeys = other.userKeys.clone();
        this.prompts = other.prompts.clone();
        this.whisperPromptId = other.whisperPromptId;
        this.addedUserKeys = new ArrayList<>(other.addedUserKeys);
        this.removedUserKeys = new ArrayList<>(other.removedUserKeys);
        this.updatedUserKeys = new ArrayList<>(other.updatedUserKeys);
        this.addedPrompts = new ArrayList<>(other.addedPrompts);
        this.removedPrompts = new ArrayList<>(other.removedPrompts);
        this.updatedPrompts = new ArrayList<>(other.updatedPrompts);
    }

    public String getMotD() {
        return motD;
    }

    public UserKeyValue[] getUserKeys() {
        return userKeys;
    }

    public void setUserKeys(UserKeyValue[] userKeys) {
        // Null becomes an empty array; a given array is kept, not copied, so later writes to it
        // change this group.
        this.userKeys = userKeys != null ? userKeys : new UserKeyValue[0];
    }

    /**
     * Ids of the members.
     */
    public Set<Long> getUsers() {
        // A LinkedHashSet keeps member order and drops repeats: keys with ids 5, 3, 5 give {5, 3}.
        Set<Long> ids = new LinkedHashSet<>();
        for (UserKeyValue userKey : userKeys) {
            ids.add(userKey.getId());
        }
        return ids;
    }

    public UserGroupPromptValue[] getPrompts() {
        return prompts;
    }

    public void setPrompts(UserGroupPromptValue[] prompts) {
        this.prompts = prompts != null ? prompts : new UserGroupPromptValue[0];
    }

    public Long getWhisperPromptId() {
        return whisperPromptId;
    }

    public void setWhisperPromptId(Long whisperPromptId) {
        this.whisperPromptId = whisperPromptId;
    }

    public Collection<UserKeyValue> getAddedUserKeys() {
        return addedUserKeys;
    }

    public void setAddedUserKeys(Collection<UserKeyValue> addedUserKeys) {
        // Copies into a fresh list, so the caller's collection is not kept; a null argument throws
        // NullPointerException from the ArrayList constructor.
        this.addedUserKeys = new ArrayList<>(addedUserKeys);
    }

    public Collection<UserKeyValue> getRemovedUserKeys() {
        return removedUserKeys;
    }

    public void setRemovedUserKeys(Collection<UserKeyValue> removedUserKeys) {
        this.removedUserKeys = new ArrayList<>(removedUserKeys);
    }

    public Collection<UserKeyValue> getUpdatedUserKeys() {
        return updatedUserKeys;
    }

    public Collection<UserGroupPromptValue> getAddedPrompts() {
        return addedPrompts;
    }

    public Collection<UserGroupPromptValue> getRemovedPrompts() {
        return removedPrompts;
    }

    public Collection<UserGroupPromptValue> getUpdatedPrompts() {
        return updatedPrompts;
    }

    @Override
    public String toString() {
        return "UserGroupFullValue[id=" + getId() + ", name=" + getName() + ", users=" + getUsers() + ", prompts="
                + Arrays.toString(prompts) + "]";
    }
}
