package com.syratec.cc.interfaces.agent;

import com.syratec.inf.interfaces.NamedIdObject;

import java.util.Arrays;

/**
 * Immutable-looking value for an agent user group; equality and hash cover id, name, message of
 * the day, and the sorted user and prompt id arrays.
 */
public final class AgentUserGroupValue implements NamedIdObject<Long> {

    private final long id;
    private final String name;
    private final String motD;
    private final long[] users;
    private final long[] prompts;

    /**
     * Creates and initializes a new <code>AgentUserGroupValue</code> object.
     *
     * @param id      the id of the agent user group
     * @param name    the name of the agent user group
     * @param motD    the message of the day for the agent user group
     * @param flags   the agent user group flags (not stored)
     * @param users   the list of user ids that belong to the agent user group
     * @param prompts the list of prompt ids added to agent user group
     */
    public AgentUserGroupValue(long id, String name, String motD, long flags, long[] users, long[] prompts) {
        this.id = id;
        this.name = name;
        this.motD = motD;
        // The caller's arrays are kept as passed, not copied, so the sorting below reorders the
        // caller's arrays too.
        this.users = users;
        this.prompts = prompts;

        // Sorting makes equals and hashCode independent of the order the ids were supplied in,
        // e.g. {3,1} and {1,3} compare equal. Null arrays are allowed and left null.
        if (this.users != null) {
            Arrays.sort(this.users);
        }
        if (this.prompts != null) {
            Arrays.sort(this.prompts);
        }
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getMotD() {
        return motD;
    }

    /**
     * Returns the internal array; writes through it change this object's equality and hash.
     */
    public long[] getPrompts() {
        return prompts;
    }

    public long[] getUsers() {
        return users;
    }

    /**
     * Linear scan; throws NullPointerException when the group was built with a null users array.
     */
    public boolean hasUser(long id) {
        for (long u : this.users) {
            if (id == u) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AgentUserGroupValue)) {
            return false;
        }
        AgentUserGroupValue other = (AgentUserGroupValue) o;
        Object thisId = getId();
        Object otherId = other.getId();
        // The id is a primitive long boxed by getId, so it is never null here; the null branch
        // only matters for name and message of the day.
        if (thisId == null ? otherId != null : !thisId.equals(otherId)) {
            return false;
        }
        Object thisName = getName();
        Object otherName = other.getName();
        if (thisName == null ? otherName != null : !thisName.equals(otherName)) {
            return false;
        }
        Object thisMotD = getMotD();
        Object otherMotD = other.getMotD();
        if (thisMotD == null ? otherMotD != null : !thisMotD.equals(otherMotD)) {
            return false;
        }
        if (!Arrays.equals(getUsers(), other.getUsers())) {
            return false;
        }
        if (!Arrays.equals(getPrompts(), other.getPrompts())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        Object idValue = getId();
        // Null fields contribute 43, so a null name and an absent value still hash consistently
        // with equals.
        result = result * 59 + (idValue == null ? 43 : idValue.hashCode());
        Object nameValue = getName();
        result = result * 59 + (nameValue == null ? 43 : nameValue.hashCode());
        Object motDValue = getMotD();
        result = result * 59 + (motDValue == null ? 43 : motDValue.hashCode());
        result = result * 59 + Arrays.hashCode(getUsers());
        result = result * 59 + Arrays.hashCode(getPrompts());
        return result;
    }

    @Override
    public String toString() {
        return "AgentUserGroupValue(id=" + getId() + ", name=" + getName() + ", motD=" + getMotD() + ", users="
                + Arrays.toString(getUsers()) + ", prompts=" + Arrays.toString(getPrompts()) + ")";
    }
}
