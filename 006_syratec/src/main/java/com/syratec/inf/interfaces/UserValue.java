/*
 * Holds one user's profile fields together with that user's skill-level and role lists, and keeps
 * a record of how those two lists changed. The add, remove and update methods for skill levels and
 * for roles change the live list and sort the change into added, once-added, removed and updated
 * collections, which the clean methods empty once the changes have been used. Each skill level's
 * user group id is mirrored into the skills set. The copy constructor gives the copy its own skill
 * lists and nice-feature set but shares flags, roles and verintPackages. Field-by-field comparison
 * and hashing close the class.
 */
package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.UserAttributes;
import com.syratec.cc.interfaces.UserGroupKeyValue;
import com.syratec.cc.interfaces.UserProfileKeyValue;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.cc.interfaces.phoenix.PhoenixMigrationState;
import com.syratec.nice.NiceFeature;
import com.syratec.nice.NiceUser;
import com.syratec.util.FlagsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Object of value for agent in VCC
 */
public class UserValue extends UserKeyValue implements NiceUser {

    /**
     * Per-user switches indexed by position. isGeneralPropertiesIdentical compares only the
     * indices in UserAttributes.USER_INDIVIDUAL_FLAGS, while isIdentical compares the whole array.
     */
    private boolean[] flags;
    /**
     * Starts empty rather than null, because the copy constructor passes it to EnumSet.copyOf,
     * which throws on null.
     */
    private EnumSet<NiceFeature> niceFeatures = EnumSet.noneOf(NiceFeature.class);

    /**
     * Flags come from UserAttributes.getDefaultUserFlags; every other field keeps its declared
     * initializer.
     */
    public UserValue() {
        flags = UserAttributes.getDefaultUserFlags();
    }

    /**
     * Phone number, vmCcEmail and the other fields not passed here keep their initializers, so
     * userTZ still gets the default time zone.
     */
    public UserValue(long id, String name, boolean[] flags,
                    String firstName, String lastName, String fullName, String extension,
                    String EMail, Long startDate, Long avatarResourceId) {
        super(id, name);
        this.flags = flags;
        this.firstName = firstName;
        this.lastName = lastName;
        this.fullName = fullName;
        this.extension = extension;
        this.EMail = EMail;
        this.startDate = startDate;
        this.avatarResourceId = avatarResourceId;
    }

    /**
     * The diff collections are not copied, so the copy starts with no recorded changes even if the
     * source had pending ones.
     */
    public UserValue(UserValue otherValue) {
        super(otherValue);

        // The flags array is shared by reference, so writing an element through either object's
        // getFlags changes both.
        flags = otherValue.flags;
        firstName = otherValue.firstName;
        lastName = otherValue.lastName;
        fullName = otherValue.fullName;
        extension = otherValue.extension;
        phoneNumber = otherValue.phoneNumber;
        EMail = otherValue.EMail;
        startDate = otherValue.startDate;
        vmCcEmail = otherValue.vmCcEmail;
        // The elements are added into this object's own lists, so later add or remove calls on the
        // copy leave the source's lists alone, though the element objects themselves are shared.
        userSkillLevels.addAll(otherValue.getUserSkillLevels());
        skills.addAll(otherValue.getSkills());
        // The roles collection is shared: addRole, removeRole, setRoles or clearRoles on either
        // object change the other's live roles too.
        roles = otherValue.roles;
        userProfileKey = otherValue.userProfileKey;
        niceFeatures = EnumSet.copyOf(otherValue.getNiceFeatures());
        osLogin = otherValue.osLogin;
        userTZ = otherValue.userTZ;
        // sccConfig goes through SccUserConfigValue's copy constructor and is not aliased; null
        // stays null.
        sccConfig = otherValue.sccConfig != null ? new SccUserConfigValue(otherValue.sccConfig) : null;
        avatarResourceId = otherValue.avatarResourceId;
        localeId = otherValue.localeId;
        unifiedId = otherValue.unifiedId;
        forceLoggingUntil = otherValue.forceLoggingUntil;
        loggingTimeZoneString = otherValue.loggingTimeZoneString;
        dnisId = otherValue.dnisId;
        phoenixMigrationState = otherValue.phoenixMigrationState;
        verintPackages = otherValue.verintPackages;
    }

    /**
     * Delegates to the copy constructor, so the sharing of flags, roles and verintPackages
     * described there applies.
     */
    public UserValue shallow_copy() {
        return new UserValue(this);
    }

    /**
     * Returns the internal array itself and not a copy.
     */
    public boolean[] getFlags() {
        return flags;
    }

    public void setFlags(boolean[] flags) {
        this.flags = flags;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEMail() {
        return EMail;
    }

    public void setEMail(String EMail) {
        this.EMail = EMail;
    }

    public String getVmCcEmail() {
        return vmCcEmail;
    }

    public void setVmCcEmail(String vmCcEmail) {
        this.vmCcEmail = vmCcEmail;
    }

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public Long getForceLoggingUntil() {
        return forceLoggingUntil;
    }

    public void setForceLoggingUntil(Long forceLoggingUntil) {
        this.forceLoggingUntil = forceLoggingUntil;
    }

    public String getLoggingTimeZoneString() {
        return loggingTimeZoneString;
    }

    public void setLoggingTimeZoneString(String loggingTimeZoneString) {
        this.loggingTimeZoneString = loggingTimeZoneString;
    }

    /**
     * The diff getters return the live internal collections, unlike getUserSkillLevels, so callers
     * can change the recorded diff directly.
     */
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
     * Unlike its siblings this setter has no assertion, so a null argument fails inside addAll
     * with a NullPointerException.
     */
    public void setAddedUserSkillLevels(Collection<UserSkillLevelValue> addedUserGroups) {
        addedUserSkillLevels.clear();
        addedUserSkillLevels.addAll(addedUserGroups);
    }

    /**
     * The bucket setters empty the final collection and refill it, so the reference handed out by
     * the getter stays valid.
     */
    public void setOnceAddedUserSkillLevels(Collection<UserSkillLevelValue> onceAddedUserSkillLevels) {
        assert null != onceAddedUserSkillLevels : "onceAddedUserSkillLevels cannot be null";
        this.onceAddedUserSkillLevels.clear();
        this.onceAddedUserSkillLevels.addAll(onceAddedUserSkillLevels);
    }

    public void setRemovedUserSkillLevels(Collection<UserSkillLevelValue> removedUserSkillLevels) {
        assert null != removedUserSkillLevels : "removedUserSkillLevels cannot be null";
        this.removedUserSkillLevels.clear();
        this.removedUserSkillLevels.addAll(removedUserSkillLevels);
    }

    public void setUpdatedUserSkillLevels(Collection<UserSkillLevelValue> updatedUserSkillLevels) {
        assert null != updatedUserSkillLevels : "updatedUserSkillLevels cannot be null";
        this.updatedUserSkillLevels.clear();
        this.updatedUserSkillLevels.addAll(updatedUserSkillLevels);
    }

    /**
     * A read-only view that still reflects later changes to the list.
     */
    public Collection<UserSkillLevelValue> getUserSkillLevels() {
        return Collections.unmodifiableCollection(userSkillLevels);
    }

    /**
     * Builds one UserGroupKeyValue per skill level, carrying the level as the "Level" attribute. A
     * HashSet collects them, so entries equal under UserGroupKeyValue's equals collapse to one,
     * and the array order is unspecified.
     */
    @Deprecated
    public UserGroupKeyValue[] getUserGroups() {
        Set<UserGroupKeyValue> userGroupKeyValues = new HashSet<>();
        Collection<UserSkillLevelValue> levels = getUserSkillLevels();
        for (UserSkillLevelValue uslv : levels) {
            UserGroupKeyValue userGroup = new UserGroupKeyValue(
                uslv.getUserGroupId(), uslv.getUserGroupName()
            );
            userGroup.setAttribute("Level", uslv.getLevel());
            userGroupKeyValues.add(userGroup);
        }
        return userGroupKeyValues.toArray(new UserGroupKeyValue[userGroupKeyValues.size()]);
    }

    public Set<Long> getSkills() {
        return Collections.unmodifiableSet(skills);
    }

    /**
     * Replaces the whole list without recording any diff. skills is rebuilt from the group ids:
     * levels for groups 5, 5 and 7 give skills {5, 7}.
     */
    public void setUserSkillLevels(Collection<UserSkillLevelValue> userSkillLevels) {
        assert null != userSkillLevels : "userSkillLevels cannot be null";
        this.userSkillLevels.clear();
        this.userSkillLevels.addAll(userSkillLevels);
        // set skill values
        skills.clear();
        for (UserSkillLevelValue skill : userSkillLevels) {
            skills.add(skill.getUserGroupId());
        }
    }

    /**
     * Empties the live list and the skills set but records no removals.
     */
    public void clearUserSkillLevels() {
        userSkillLevels.clear();
        skills.clear();
    }

    /**
     * Equality checks use contains, so the value type's equals decides matches. The live list is
     * an ArrayList, so adding the same value twice stores it twice.
     */
    public void addUserSkillLevel(UserSkillLevelValue added) {
        assert null != added : "added cannot be null";
        userSkillLevels.add(added);
        skills.add(added.getUserGroupId());
        // Re-adding something removed earlier cancels the removal. If it was first added in this
        // same round (it is in onceAdded), it goes back to added. Otherwise it was there from the
        // start, so it counts as updated: load Y, remove Y gives removed {Y}, then add Y gives
        // removed {} and updated {Y}.
        if (removedUserSkillLevels.contains(added)) {
            removedUserSkillLevels.remove(added);
            if (onceAddedUserSkillLevels.contains(added)) {
                if (!addedUserSkillLevels.contains(added)) {
                    addedUserSkillLevels.add(added);
                }
            } else {
                if (!updatedUserSkillLevels.contains(added)) {
                    updatedUserSkillLevels.add(added);
                }
            }
        } else {
            // A first-time add goes into both added and onceAdded. onceAdded survives a later
            // removal, which is how the branch above can tell a new entry from an original one.
            if (!onceAddedUserSkillLevels.contains(added)) {
                onceAddedUserSkillLevels.add(added);
            }
            if (!addedUserSkillLevels.contains(added)) {
                addedUserSkillLevels.add(added);
            }
        }
    }

    /**
     * Rebuilds the skill level from the group's id, this user's id and the "Level" attribute,
     * which defaults to 1 when absent. A non-Long attribute fails the cast with a
     * ClassCastException.
     */
    @Deprecated
    public void removeUserGroup(UserGroupKeyValue removed) {
        assert null != removed : "removed cannot be null";
        Long level = (Long) removed.getAttribute("Level");
        UserSkillLevelValue uslv = new UserSkillLevelValue(
            removed.getId(), getId(), null != level ? level : 1L
        );
        removeUserSkillLevel(uslv);
    }

    /**
     * ArrayList.remove drops only the first equal entry. The group id leaves skills even if
     * another entry with that group id stays in the list.
     */
    public void removeUserSkillLevel(UserSkillLevelValue removed) {
        assert null != removed : "removed cannot be null";
        userSkillLevels.remove(removed);
        skills.remove(removed.getUserGroupId());
        // Removing an entry added in this round just cancels the add and records nothing as
        // removed; it stays in onceAdded. Add X then remove X leaves added and removed empty and
        // onceAdded {X}.
        if (addedUserSkillLevels.contains(removed)) {
            addedUserSkillLevels.remove(removed);
        } else {
            if (!removedUserSkillLevels.contains(removed)) {
                removedUserSkillLevels.add(removed);
            }
        }
        // Any pending update for the removed value is dropped.
        if (updatedUserSkillLevels.contains(removed)) {
            updatedUserSkillLevels.remove(removed);
        }
    }

    /**
     * Only the diff changes here; the live list is untouched. An update is recorded unless the
     * value is already pending as updated or added, and a pending removal of it is cancelled.
     */
    public void updateUserSkillLevel(UserSkillLevelValue updated) {
        assert null != updated : "updated cannot be null";
        if (!updatedUserSkillLevels.contains(updated) && !addedUserSkillLevels.contains(updated)) {
            updatedUserSkillLevels.add(updated);
        }
        if (removedUserSkillLevels.contains(updated)) {
            removedUserSkillLevels.remove(updated);
        }
    }

    /**
     * Empties all four skill-level collections, so the next round of changes is recorded from
     * scratch.
     */
    public void cleanUserSkillLevelsDiff() {
        addedUserSkillLevels.clear();
        onceAddedUserSkillLevels.clear();
        removedUserSkillLevels.clear();
        updatedUserSkillLevels.clear();
    }

    /**
     * Assigns the other object's collections by reference, so later changes through either object
     * show in both. The diff collections are not touched.
     */
    public void copyUserSkillLevelsFrom(UserValue from) {
        assert null != from : "from cannot be null";
        userSkillLevels = from.userSkillLevels;
        skills = from.skills;
    }

    /**
     * The role methods below mirror the skill-level ones: live getters, clear-and-refill setters,
     * and the same classification into added, onceAdded, removed and updated.
     */
    public Collection<RoleValue> getAddedRoles() {
        return addedRoles;
    }

    public Collection<RoleValue> getOnceAddedRoles() {
        return onceAddedRoles;
    }

    public Collection<RoleValue> getRemovedRoles() {
        return removedRoles;
    }

    public Collection<RoleValue> getUpdatedRoles() {
        return updatedRoles;
    }

    public void setAddedRoles(Collection<RoleValue> addedRoles) {
        assert null != addedRoles : "addedRoles cannot be null";
        this.addedRoles.clear();
        this.addedRoles.addAll(addedRoles);
    }

    public void setOnceAddedRoles(Collection<RoleValue> onceAddedRoles) {
        assert null != onceAddedRoles : "onceAddedRoles cannot be null";
        this.onceAddedRoles.clear();
        this.onceAddedRoles.addAll(onceAddedRoles);
    }

    public void setRemovedRoles(Collection<RoleValue> removedRoles) {
        assert null != removedRoles : "removedRoles cannot be null";
        this.removedRoles.clear();
        this.removedRoles.addAll(removedRoles);
    }

    public void setUpdatedRoles(Collection<RoleValue> updatedRoles) {
        assert null != updatedRoles : "updatedRoles cannot be null";
        this.updatedRoles.clear();
        this.updatedRoles.addAll(updatedRoles);
    }

    public Collection<RoleValue> getRolesList() {
        return Collections.unmodifiableCollection(roles);
    }

    /**
     * Objects.equals is used, so a null roleName matches a role whose name is null.
     */
    public boolean hasRole(String roleName) {
        return roles.stream()
            .map(RoleValue::getName)
            .anyMatch(role -> Objects.equals(role, roleName));
    }

    /**
     * Returns a fresh array, so changes to it do not reach the live list.
     */
    public RoleValue[] getRoles() {
        return roles.toArray(new RoleValue[roles.size()]);
    }

    /**
     * Refills the existing collection in place, so an object sharing it through the copy
     * constructor or copyRolesFrom sees the new roles. No diff is recorded.
     */
    public void setRoles(RoleValue[] roles) {
        assert null != roles : "roles cannot be null";
        this.roles.clear();
        for (RoleValue role : roles) {
            this.roles.add(role);
        }
    }

    /**
     * This method is used while we want to create a new UserValue object
     * and have no-one to be notified about this addition
     *
     * @param role - new role
     */
    public void addRoleInternal(RoleValue role) {
        this.roles.add(role);
    }

    public void clearRoles() {
        roles.clear();
    }

    /**
     * Same rules as addUserSkillLevel. Re-adding a removed original role marks it updated, while
     * re-adding one first added this round returns it to added.
     */
    public void addRole(RoleValue added) {
        assert null != added : "added cannot be null";
        roles.add(added);
        if (removedRoles.contains(added)) {
            removedRoles.remove(added);
            if (onceAddedRoles.contains(added)) {
                if (!addedRoles.contains(added)) {
                    addedRoles.add(added);
                }
            } else {
                if (!updatedRoles.contains(added)) {
                    updatedRoles.add(added);
                }
            }
        } else {
            if (!onceAddedRoles.contains(added)) {
                onceAddedRoles.add(added);
            }
            if (!addedRoles.contains(added)) {
                addedRoles.add(added);
            }
        }
    }

    /**
     * Removing a role added this round only cancels the add; otherwise the role is recorded as
     * removed once, and any pending update is dropped.
     */
    public void removeRole(RoleValue removed) {
        assert null != removed : "removed cannot be null";
        roles.remove(removed);
        if (addedRoles.contains(removed)) {
            addedRoles.remove(removed);
        } else {
            if (!removedRoles.contains(removed)) {
                removedRoles.add(removed);
            }
        }
        if (updatedRoles.contains(removed)) {
            updatedRoles.remove(removed);
        }
    }

    /**
     * Leaves the live roles alone. It records an update unless the role is already pending as
     * updated or added, and it cancels a pending removal.
     */
    public void updateRole(RoleValue updated) {
        assert null != updated : "updated cannot be null";
        if (!updatedRoles.contains(updated) && !addedRoles.contains(updated)) {
            updatedRoles.add(updated);
        }
        if (removedRoles.contains(updated)) {
            removedRoles.remove(updated);
        }
    }

    /**
     * Empties all four role collections, like cleanUserSkillLevelsDiff.
     */
    public void cleanRole() {
        addedRoles.clear();
        onceAddedRoles.clear();
        removedRoles.clear();
        updatedRoles.clear();
    }

    /**
     * Aliases the other object's roles collection; later changes through either object show in
     * both.
     */
    public void copyRolesFrom(UserValue from) {
        assert null != from : "from cannot be null";
        roles = from.roles;
    }

    public UserProfileKeyValue getUserProfileKey() {
        return userProfileKey;
    }

    public void setUserProfileKey(UserProfileKeyValue userProfileKey) {
        this.userProfileKey = userProfileKey;
    }

    /**
     * Returns the live set, so changes by the caller alter this user's features.
     */
    @Override
    public EnumSet<NiceFeature> getNiceFeatures() {
        return niceFeatures;
    }

    @Override
    public Collection<RoleValue> getVccRoles() {
        return Collections.unmodifiableCollection(roles);
    }

    /**
     * Stores the reference. A null here makes a later copy constructor call throw inside
     * EnumSet.copyOf.
     */
    public void setNiceFeatures(EnumSet<NiceFeature> enabledFeatures) {
        this.niceFeatures = enabledFeatures;
    }

    public String getOsLogin() {
        return osLogin;
    }

    public void setOsLogin(String oslogin) {
        this.osLogin = oslogin;
    }

    public UserTimeZone getUserTimeZone() {
        return userTZ;
    }

    public void setUserTimeZone(UserTimeZone userTimeZone) {
        this.userTZ = userTimeZone;
    }

    public SccUserConfigValue getSccConfig() {
        return sccConfig;
    }

    public void setSccConfig(SccUserConfigValue sccConfig) {
        this.sccConfig = sccConfig;
    }

    public Long getAvatarResourceId() {
        return avatarResourceId;
    }

    public void setAvatarResourceId(Long avatarResourceId) {
        this.avatarResourceId = avatarResourceId;
    }

    public Long getLocaleId() {
        return localeId;
    }

    public void setLocaleId(Long localeId) {
        this.localeId = localeId;
    }

    public String getUnifiedId() {
        return unifiedId;
    }

    public void setUnifiedId(String unifiedId) {
        this.unifiedId = unifiedId;
    }

    @Override
    public String toString() {
        // Skill levels, skills, nice features, osLogin and sccConfig are left out of the text.
        final StringBuilder out = new StringBuilder(256);
        out.append("{id=").append(getId());
        out.append(" name=").append(getName());
        out.append(" flags=").append(FlagsUtil.asString(getFlags()));
        out.append(" firstName=").append(getFirstName());
        out.append(" lastName=").append(getLastName());
        out.append(" fullName=").append(getFullName());
        out.append(" extension=").append(getExtension());
        out.append(" phoneNumber=").append(phoneNumber);
        out.append(" EMail=").append(getEMail());
        out.append(" vmCcEmail=").append(getVmCcEmail());
        out.append(" startDate=").append(getStartDate());
        out.append(" timeZone=").append(getUserTimeZone());
        out.append(" avatarId=").append(getAvatarResourceId());
        out.append(" roles=").append(roles);
        out.append(" userProfileKey=" + userProfileKey);
        out.append(" localeId=").append(localeId);
        out.append(" unifiedId=").append(unifiedId);
        out.append(" forceLoggingUntil=").append(forceLoggingUntil);
        out.append(" loggingTimeZone=").append(loggingTimeZoneString);
        out.append(" dnis=").append(dnisId);
        out.append(" phoenixMigrationState=").append(phoenixMigrationState);
        out.append(" verintPackages=").append(verintPackages);
        out.append('}');
        return out.toString();
    }

    /**
     * Compares only the flag positions listed in USER_INDIVIDUAL_FLAGS, so both arrays must be
     * non-null and long enough for every listed index. vmCcEmail, skills, roles, nice features and
     * the logging fields are not compared here.
     */
    public boolean isGeneralPropertiesIdentical(UserValue other) {
        return super.isIdentical(other)
                && Arrays.stream(UserAttributes.USER_INDIVIDUAL_FLAGS)
                .noneMatch(i -> flags[i] != other.flags[i])
                && Objects.equals(firstName, other.firstName)
                && Objects.equals(lastName, other.lastName)
                && Objects.equals(fullName, other.fullName)
                && Objects.equals(extension, other.extension)
                && Objects.equals(phoneNumber, other.phoneNumber)
                && Objects.equals(EMail, other.EMail)
                && Objects.equals(startDate, other.startDate)
                && Objects.equals(userProfileKey, other.userProfileKey)
                && Objects.equals(osLogin, other.osLogin)
                && Objects.equals(userTZ, other.userTZ)
                && Objects.equals(avatarResourceId, other.avatarResourceId)
                && Objects.equals(localeId, other.localeId)
                && Objects.equals(unifiedId, other.unifiedId)
                && Objects.equals(dnisId, other.dnisId);
    }

    /**
     * Any object that is not a UserValue, including a subclass check failing, gives false. After
     * the general properties, it compares the full flags arrays (Arrays.equals is null-safe) and
     * then each remaining field.
     */
    @Override
    public boolean isIdentical(final Object other) {
        assert null != other : "other cannot be null";

        if (other instanceof UserValue) {
            final UserValue that = (UserValue) other;

            boolean lEquals = isGeneralPropertiesIdentical(that);
            lEquals = lEquals && Arrays.equals(flags, that.flags);
            lEquals = lEquals && (vmCcEmail == null ? that.vmCcEmail == null : vmCcEmail.equals(that.vmCcEmail));

            if (getUserSkillLevels() == null) {
                lEquals = lEquals && that.userSkillLevels == null;
            } else {
                // ArrayList equality is order-sensitive, so the same skill levels in a different
                // order do not match.
                lEquals = lEquals && userSkillLevels.equals(that.userSkillLevels);
            }

            if (getRoles() == null) {
                lEquals = lEquals && that.getRoles() == null;
            } else {
                // getRoles copies into arrays in list order, so the same roles in a different
                // order compare unequal.
                lEquals = lEquals && Arrays.equals(getRoles(), that.getRoles());
            }

            if (niceFeatures == null) {
                lEquals = lEquals && that.niceFeatures == null;
            } else {
                lEquals = lEquals && niceFeatures.equals(that.niceFeatures);
            }

            if (sccConfig == null) {
                lEquals = lEquals && that.sccConfig == null;
            } else {
                lEquals = lEquals && sccConfig.equals(that.sccConfig);
            }

            if (forceLoggingUntil == null) {
                lEquals = lEquals && that.forceLoggingUntil == null;
            } else {
                lEquals = lEquals && forceLoggingUntil.equals(that.forceLoggingUntil);
            }

            if (loggingTimeZoneString == null) {
                lEquals = lEquals && that.loggingTimeZoneString == null;
            } else {
                lEquals = lEquals && loggingTimeZoneString.equals(that.loggingTimeZoneString);
            }

            if (phoenixMigrationState == null) {
                lEquals = lEquals && that.phoenixMigrationState == null;
            } else {
                lEquals = lEquals && phoenixMigrationState.equals(that.phoenixMigrationState);
            }

            if (verintPackages == null) {
                lEquals = lEquals && that.verintPackages == null;
            } else {
                lEquals = lEquals && verintPackages.equals(that.verintPackages);
            }

            return lEquals;
        } else {
            return false;
        }
    }

    /**
     * Starts from the superclass hash and folds in each flag as 0 for true and 1 for false, then
     * each field with multiplier 37 and 0 for null. With flags {true, false} and superclass hash
     * h, the flags give 37*(37h+0)+1 = 1369h+1. Overflow wraps silently.
     */
    @Override
    public int hashCode() {
        int result;
        result = super.hashCode();
        if (flags != null) {
            for (boolean flag : flags) {
                result = 37 * result + (flag ? 0 : 1);
            }
        }
        result = 37 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 37 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 37 * result + (fullName != null ? fullName.hashCode() : 0);
        result = 37 * result + (extension != null ? extension.hashCode() : 0);
        result = 37 * result + (phoneNumber != null ? phoneNumber.hashCode() : 0);
        result = 37 * result + (EMail != null ? EMail.hashCode() : 0);
        result = 37 * result + (vmCcEmail != null ? vmCcEmail.hashCode() : 0);
        result = 37 * result + (startDate != null ? startDate.hashCode() : 0);
        result = 37 * result + (userProfileKey != null ? userProfileKey.hashCode() : 0);
        result = 37 * result + (osLogin != null ? osLogin.hashCode() : 0);
        result = 37 * result + (userTZ != null ? userTZ.hashCode() : 0);
        result = 37 * result + (sccConfig != null ? sccConfig.hashCode() : 0);
        result = 37 * result + (avatarResourceId != null ? avatarResourceId.hashCode() : 0);
        result = 37 * result + (localeId != null ? localeId.hashCode() : 0);
        result = 37 * result + (unifiedId != null ? unifiedId.hashCode() : 0);
        result = 37 * result + (forceLoggingUntil != null ? forceLoggingUntil.hashCode() : 0);
        result = 37 * result + (loggingTimeZoneString != null ? loggingTimeZoneString.hashCode() : 0);
        result = 37 * result + (dnisId != null ? dnisId.hashCode() : 0);
        result = 37 * result + (phoenixMigrationState != null ? phoenixMigrationState.hashCode() : 0);
        result = 37 * result + (verintPackages != null ? verintPackages.hashCode() : 0);
        return result;
    }

    public Long getDnisId() {
        return dnisId;
    }

    public void setDnisId(final Long dnisId) {
        this.dnisId = dnisId;
    }

    public Map<Integer, Boolean> getVerintPackages() {
        return verintPackages;
    }

    public void setVerintPackages(final Map<Integer, Boolean> verintPackages) {
        this.verintPackages = verintPackages;
    }

    public PhoenixMigrationState getPhoenixMigrationState() {
        return phoenixMigrationState;
    }

    public void setPhoenixMigrationState(final PhoenixMigrationState phoenixMigrationState) {
        this.phoenixMigrationState = phoenixMigrationState;
    }

    private static final long serialVersionUID = 1951047747080084828L;

    private String firstName;
    private String lastName;
    private String fullName;
    private String extension;
    private String phoneNumber;
    private String EMail;
    private String vmCcEmail;
    private Long startDate;
    /**
     * An ArrayList, so duplicates are allowed. The skills field below holds the group ids derived
     * from it.
     */
    private Collection<UserSkillLevelValue> userSkillLevels = new ArrayList<>();
    private Set<Long> skills = new HashSet<>();
    private Collection<RoleValue> roles = new ArrayList<>();
    private UserProfileKeyValue userProfileKey;
    private String osLogin;
    /**
     * Every instance starts with UserTimeZone.createDefaultTimeZone instead of null.
     */
    private UserTimeZone userTZ = UserTimeZone.createDefaultTimeZone();
    private SccUserConfigValue sccConfig;
    private Long avatarResourceId;
    private String unifiedId;
    private Long forceLoggingUntil;
    private String loggingTimeZoneString;
    private Long localeId;
    private Long dnisId;
    private PhoenixMigrationState phoenixMigrationState;

    /**
     * Null until set. The copy constructor shares this map by reference.
     */
    private Map<Integer, Boolean> verintPackages = null;

    /**
     * The diff collections are final: they are only cleared and refilled, never replaced, so
     * references from their getters stay current. onceAdded keeps every value added since the last
     * clean, even after the value is removed again.
     */
    protected final Collection<UserSkillLevelValue> addedUserSkillLevels = new ArrayList<>();
    protected final Collection<UserSkillLevelValue> onceAddedUserSkillLevels = new ArrayList<>();
    protected final Collection<UserSkillLevelValue> removedUserSkillLevels = new ArrayList<>();
    protected final Collection<UserSkillLevelValue> updatedUserSkillLevels = new ArrayList<>();
    protected final Collection<RoleValue> addedRoles = new ArrayList<>();
    protected final Collection<RoleValue> onceAddedRoles = new ArrayList<>();
    protected final Collection<RoleValue> removedRoles = new ArrayList<>();
    protected final Collection<RoleValue> updatedRoles = new ArrayList<>();
}
