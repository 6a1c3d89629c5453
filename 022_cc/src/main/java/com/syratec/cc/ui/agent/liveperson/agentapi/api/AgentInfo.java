/*
 * Immutable snapshot of one agent: identifier, chat and voice availability, chat capacity and
 * current load, names and skill ids. Equality and hashing cover all eight fields. Skills are
 * treated as an ordered list in both, so equal objects always hash alike. toString delegates to
 * FieldAppender.
 */
package com.syratec.cc.ui.agent.liveperson.agentapi.api;

import com.syratec.util.FieldAppender;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Agent information 
 */
public final class AgentInfo {
    
    /**
     * Agent identifier
     */
    private final long id;
    
    /**
     * Chat state
     */
    private final AgentAvailability chatState;

    /**
     * Voice state
     */
    private final AgentAvailability voiceState;

    /**
     * Maximum number of simultaneous chats
     */
    private final int maxChats;

    /**
     * Boxed and nullable, unlike the primitive maxChats, so equals and hashCode handle its null
     * case separately.
     */
    private final Integer chats;

    private final String name;

    private final String nickName;
    
    private final Collection<Long> skills;

    /**
     * Constructor
     * 
     * @param id
     * @param chatState
     * @param voiceState
     * @param maxChats
     * @param chats
     * @param name
     * @param nickName
     * @param skills
     */
    public AgentInfo(long id, AgentAvailability chatState,
            AgentAvailability voiceState, int maxChats, Integer chats,
            String name, String nickName, Collection<Long> skills) {
        this.id = id;
        this.chatState = chatState;
        this.voiceState = voiceState;
        this.maxChats = maxChats;
        this.chats = chats;
        this.name = name;
        this.nickName = nickName;
        // A null argument becomes an empty read-only collection, so getSkills never returns null.
        // The wrapper is a read-only view of the caller's collection, not a copy, so later changes
        // made through the caller's reference still show here and affect equals and hashCode.
        this.skills = Collections
                .unmodifiableCollection(skills == null ? Collections
                        .<Long>emptyList() : skills);
    }

    public long getId() {
        return id;
    }

    public AgentAvailability getChatState() {
        return chatState;
    }

    public AgentAvailability getVoiceState() {
        return voiceState;
    }

    public int getMaxChats() {
        return maxChats;
    }

    public Integer getChats() {
        return chats;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public Collection<Long> getSkills() {
        return skills;
    }

    @Override
    public String toString() {
        return FieldAppender.objectToString(this);
    }
    

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((chatState == null) ? 0 : chatState.hashCode());
        result = prime * result + ((chats == null) ? 0 : chats.hashCode());
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, as Long.hashCode
        // does. For example, id 1 contributes 1, and id 4294967296 (2^32) also contributes 1.
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + maxChats;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((nickName == null) ? 0 : nickName.hashCode());
        // Copying into an ArrayList makes the hash follow the List contract over elements in
        // iteration order. This matches the list comparison in equals, so equal agents get equal
        // hashes.
        result = prime * result + ((skills == null) ? 0 : new ArrayList<Long>(skills).hashCode());
        result = prime * result + ((voiceState == null) ? 0 : voiceState.hashCode());
        return result;
    }
    
    /**
     * Enum states are compared by identity, which is enough for enum constants. The skills
     * are compared element by element in iteration order, because the read-only wrapper does not
     * override equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The class is final, so the instanceof test cannot let a subclass break the symmetry of
        // equals.
        if (!(obj instanceof AgentInfo))
            return false;
        AgentInfo other = (AgentInfo) obj;
        if (chatState != other.chatState)
            return false;
        if (chats == null) {
            if (other.chats != null)
                return false;
        } else if (!chats.equals(other.chats))
            return false;
        if (id != other.id)
            return false;
        if (maxChats != other.maxChats)
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (nickName == null) {
            if (other.nickName != null)
                return false;
        } else if (!nickName.equals(other.nickName))
            return false;
        // After construction skills is never null, so the comparison always takes the list path.
        // As a worked example, skills iterating as [1, 2] and [2, 1] are unequal even though they
        // hold the same ids.
        if (skills == null) {
            if (other.skills != null)
                return false;
        } else if (!new ArrayList<Long>(skills).equals(new ArrayList<Long>(other.skills)))
            return false;
        if (voiceState != other.voiceState)
            return false;
        return true;
    }
}
