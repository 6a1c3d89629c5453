/*
 * Supervisor-side view of one user: identity and contact fields, 192 boolean flags packed into
 * three long words, and a skill level list with change tracking. The add, remove and update
 * methods edit the current skill list and also maintain pending-change lists (added, once added,
 * removed, updated) that cancel each other out, so callers can read back the net changes. equals
 * and hashCode cover the identity, flag and status fields; equals also compares the current skill
 * list, and neither looks at the change lists.
 */
package com.syratec.cc.interfaces.supervisor;

import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.ObjectWithActiveFlag;
import com.syratec.util.FlagsUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class SupervisorUserValue implements NamedIdObject<Long>, ObjectWithActiveFlag {
    private static final long serialVersionUID = -4813103674624171497L;
    private final Long id;
    private final String name;
    private final long flags1;
    private final long flags2;
    private final long flags3;
    private final String fullName;
    private final String extension;
    private final String EMail;
    /**
     * Only non-final data field: filled from the constructor argument, edited by the add and
     * remove methods, and replaceable by copyUserSkillLevelsFrom.
     */
    private Collection<UserSkillLevelValue> userSkillLevels = new ArrayList<UserSkillLevelValue>();
    private final boolean userProfileKeySet;
    private final boolean isActive;
    private final boolean userHasAgentRole;
    private final Boolean isVoiceEnabled;

    public SupervisorUserValue(long id, String name, boolean[] flags, String fullName,
                               String extension, String EMail, Collection<UserSkillLevelValue> userSkillLevels,
                               boolean userProfileKeySet, boolean userHasAgentRole, Boolean isVoiceEnabled) {
        this.id = id;
        this.name = name;
        this.fullName = fullName;
        this.extension = extension;
        this.EMail = EMail;
        this.userProfileKeySet = userProfileKeySet;
        // The assertion only runs with assertions enabled; otherwise a null argument makes
        // ArrayList.addAll throw NullPointerException. The elements are copied, so later changes
        // to the caller's collection do not reach this object.
        assert (null != userSkillLevels) : "userSkillLevels cannot be null";
        this.userSkillLevels.addAll(userSkillLevels);
        // flags must hold at least 192 entries: index 15 is read here and the loop below reads up
        // to index 191, so a shorter array throws ArrayIndexOutOfBoundsException.
        this.isActive = flags[15];
        this.userHasAgentRole = userHasAgentRole;
        this.isVoiceEnabled = isVoiceEnabled;
        
        // pack the 192 boolean flags into three 64-bit words
        long tmp_flags1 = 0;
        long tmp_flags2 = 0;
        long tmp_flags3 = 0;
        // Entry i goes to position i of flags1, entry i + 64 to position i of flags2 and entry i +
        // 128 to position i of flags3; for example flags[70] lands at position 6 of flags2.
        for (int i = 0; i < 64; i++) {
            tmp_flags1 = FlagsUtil.set(tmp_flags1, i, flags[i]);
            tmp_flags2 = FlagsUtil.set(tmp_flags2, i, flags[i + 64]);
            tmp_flags3 = FlagsUtil.set(tmp_flags3, i, flags[i + 64 + 64]);
        }
        
        this.flags1 = tmp_flags1;
        this.flags2 = tmp_flags2;
        this.flags3 = tmp_flags3;
    }

    public boolean[] getFlags() {
        // Reverses the constructor's packing position by position into a fresh 192-entry array
        // each call, so changing the result does not alter this object.
        boolean[] result = new boolean[192];
        for (int i = 0; i < 64; i++) {
            result[i] = FlagsUtil.isSet(flags1, i);
            result[i + 64] = FlagsUtil.isSet(flags2, i);
            result[i + 64 + 64] = FlagsUtil.isSet(flags3, i);
        }
            
        return result;
    }

    public String getFullName() {
        return this.fullName;
    }

    public String getExtension() {
        return this.extension;
    }

    public String getEMail() {
        return this.EMail;
    }

    public String getName() {
        return this.name;
    }

    public Long getId() {
        return this.id;
    }
    
    /**
     * Pending-change lists that start empty; within this class only the add, remove and update
     * methods change them, the getters return the lists themselves rather than copies, and
     * membership checks rely on UserSkillLevelValue.equals.
     */
    protected final Collection<UserSkillLevelValue> addedUserSkillLevels = new ArrayList<UserSkillLevelValue>();
    protected final Collection<UserSkillLevelValue> onceAddedUserSkillLevels = new ArrayList<UserSkillLevelValue>();
    protected final Collection<UserSkillLevelValue> removedUserSkillLevels = new ArrayList<UserSkillLevelValue>();
    protected final Collection<UserSkillLevelValue> updatedUserSkillLevels = new ArrayList<UserSkillLevelValue>();

    public Collection<UserSkillLevelValue> getAddedUserSkillLevels() {
        return addedUserSkillLevels;
    }

    public Collection<UserSkillLevelValue> getOnceAddedUserSkillLevels() {
        return onceAddedUserSkillLevels;
    }

    public Collection<UserSkillLevelValue> getRemovedUserSkillLevels() {
        return removedUserSkillLevels;
    }

    public Collection<UserSkillLevelValue> getUpdatedUserSkillLevels() {
        return updatedUserSkillLevels;
    }

    /**
     * Re-adding a level that is pending removal cancels that removal and then puts it back into
     * the added list if it was ever once-added, otherwise into the updated list; a level not
     * pending removal is recorded in both the once-added and added lists.
     */
    public void addUserSkillLevel(UserSkillLevelValue added) {
        assert (null != added) : "added cannot be null";
        userSkillLevels.add(added);
        // Example: a level A present from construction is removed, leaving removed=[A]; adding A
        // again empties removed and, since A was never once-added, puts it into updated.
        if (removedUserSkillLevels.contains(added)) {
            removedUserSkillLevels.remove(added);
            if (onceAddedUserSkillLevels.contains(added)) {
                if (!addedUserSkillLevels.contains(added)) {
                    addedUserSkillLevels.add(added);
                }
            } else {
                if (!updatedUserSkillLevels.contains(added))
                    updatedUserSkillLevels.add(added);
            }
        } else {
            if (!onceAddedUserSkillLevels.contains(added)) {
                onceAddedUserSkillLevels.add(added);
            }
            if (!addedUserSkillLevels.contains(added)) {
                addedUserSkillLevels.add(added);
            }
        }
    }

    public void removeUserSkillLevel(UserSkillLevelValue removed) {
        assert (null != removed) : "removed cannot be null";
        // ArrayList.remove drops only the first equal element. A level pending addition just has
        // that addition cancelled and is not recorded as removed; add(B) then remove(B) leaves B
        // out of both added and removed, while onceAdded keeps B.
        userSkillLevels.remove(removed);
        if (addedUserSkillLevels.contains(removed)) {
            addedUserSkillLevels.remove(removed);
        } else {
            if (!removedUserSkillLevels.contains(removed))
                removedUserSkillLevels.add(removed);
        }
        // Any pending update is dropped, since the level is gone.
        if (updatedUserSkillLevels.contains(removed)) {
            updatedUserSkillLevels.remove(removed);
        }
    }

    /**
     * Leaves the current skill list untouched and only records the change: skipped when the level
     * is already pending update or addition, and it cancels a pending removal.
     */
    public void updateUserSkillLevel(UserSkillLevelValue updated) {
        assert (null != updated) : "updated cannot be null";
        if (!updatedUserSkillLevels.contains(updated) && !addedUserSkillLevels.contains(updated))
            updatedUserSkillLevels.add(updated);
        if (removedUserSkillLevels.contains(updated))
            removedUserSkillLevels.remove(updated);
    }

    public Collection<UserSkillLevelValue> getUserSkillLevels() {
        // Read-only view over the live list, so later add or remove calls show through it.
        return Collections.unmodifiableCollection(userSkillLevels);
    }

    public void copyUserSkillLevelsFrom(SupervisorUserValue from) {
        assert (null != from) : "from cannot be null";
        // Assigns the reference instead of copying, so afterwards both objects share one list and
        // add or remove on either changes both; the change-tracking lists are not copied.
        this.userSkillLevels = from.userSkillLevels;
    }

    public boolean isUserProfileSet() {
        return this.userProfileKeySet;
    }

    public boolean isActive() {
        return this.isActive;
    }

    public boolean hasAgentRole() {
        return this.userHasAgentRole;
    }
    
    public Boolean isVoiceEnabled() {
        return isVoiceEnabled;
    }

    public String toString() {
        return new StringBuffer("{")
        .append("id=").append(this.getId())
        .append(" name=").append(this.getName())
        .append(" flags=").append(FlagsUtil.asString(getFlags()))
        .append(" fullName=").append(this.getFullName())
        .append(" extension=").append(this.getExtension())
        .append(" EMail=").append(this.getEMail())
        .append(" hasAgentRole=").append(this.hasAgentRole())
        .append(" isVoiceEnabled=").append(this.isVoiceEnabled())
        .append(" userSkillLevels=").append(this.getUserSkillLevels())
        .append(" addedUserSkillLevels=").append(this.getAddedUserSkillLevels())
        .append(" onceAddedUserSkillLevels=").append(this.getOnceAddedUserSkillLevels())
        .append(" removedUserSkillLevels=").append(this.getRemovedUserSkillLevels())
        .append(" updatedUserSkillLevels=").append(this.getUpdatedUserSkillLevels()).append('}')
        .toString();
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing getClass means a subclass instance is never equal to a plain
        // SupervisorUserValue, even with identical fields.
        if (getClass() != obj.getClass())
            return false;
        final SupervisorUserValue other = (SupervisorUserValue) obj;
        if (this.id == null) {
            if (other.id != null)
                return false;
        } else if (!this.id.equals(other.id))
            return false;
        return isIdentical(other);
    }

    private boolean isIdentical(SupervisorUserValue that) {
        boolean lEquals = true;
        if (this.getName() == null) {
            lEquals = lEquals && (that.getName() == null);
        } else {
            lEquals = lEquals && this.getName().equals(that.getName());
        }
        lEquals = lEquals && this.flags1 == that.flags1;
        lEquals = lEquals && this.flags2 == that.flags2;
        lEquals = lEquals && this.flags3 == that.flags3;
        if (this.fullName == null) {
            lEquals = lEquals && (that.fullName == null);
        } else {
            lEquals = lEquals && this.fullName.equals(that.fullName);
        }
        if (this.extension == null) {
            lEquals = lEquals && (that.extension == null);
        } else {
            lEquals = lEquals && this.extension.equals(that.extension);
        }
        if (this.EMail == null) {
            lEquals = lEquals && (that.EMail == null);
        } else {
            lEquals = lEquals && this.EMail.equals(that.EMail);
        }
        
        if (this.isVoiceEnabled == null) {
            lEquals = lEquals && (that.isVoiceEnabled == null);
        } else {
            lEquals = lEquals && this.isVoiceEnabled.equals(that.isVoiceEnabled);
        }
        
        // compare the backing collections; unmodifiable views only compare by identity
        lEquals = lEquals && this.userSkillLevels.equals(that.userSkillLevels);
        
        lEquals = lEquals && that.isUserProfileSet() == this.isUserProfileSet();

        lEquals = lEquals && (that.isActive == this.isActive);

        lEquals = lEquals && (that.userHasAgentRole == this.userHasAgentRole);

        return lEquals;
    }

    public int hashCode() {
        int result = 17;
        // Uses the same fields as isIdentical except the skill list, so equal objects still get
        // equal hashes; id is boxed from a primitive at construction and is never null here.
        result = 37 * result + ((this.getId() != null) ? this.getId().hashCode() : 0);
        result = 37 * result + ((this.getName() != null) ? this.getName().hashCode() : 0);
        result = 37 * result + (int) (flags1 ^ (flags1 >>> 32));
        result = 37 * result + (int) (flags2 ^ (flags2 >>> 32));
        result = 37 * result + (int) (flags3 ^ (flags3 >>> 32));
        result = 37 * result + ((this.fullName != null) ? this.fullName.hashCode() : 0);
        result = 37 * result + ((this.extension != null) ? this.extension.hashCode() : 0);
        result = 37 * result + ((this.EMail != null) ? this.EMail.hashCode() : 0);
        
        result = 37 * result + ((this.userProfileKeySet) ? 1 : 0);

        result = 37 * result + ((this.isActive) ? 1 : 0);

        result = 37 * result + ((this.userHasAgentRole) ? 1 : 0);
        
        result = 37 * result + ((this.isVoiceEnabled != null) ? this.isVoiceEnabled.hashCode() : 0);
        
        return result;
    }
}
