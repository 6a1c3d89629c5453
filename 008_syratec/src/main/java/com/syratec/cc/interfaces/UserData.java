/*
 * Builds an immutable per-user snapshot of role, flag, feature and session-permission data from a
 * user record, an optional profile and a tenant feature set. The static createFrom method maps
 * role names to UserRole values and applies the profile's overrides before calling the
 * constructor. Lombok @Data supplies getters, equals, hashCode and toString, and there are no
 * setters because every field is final.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.SccUserConfigValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.nice.NiceFeature;

import lombok.Data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public @Data class UserData {
    private final long extentsFlags;

    /**
     * The array reference is stored as passed, so later changes the caller makes to the array show
     * through this object.
     */
    private final boolean[] flags;

    private final Collection<UserRole> roles;

    private final SccUserConfigValue sccConfig;

    private final boolean canPerformContactLookup;

    private final boolean canSeeOtherSessions;

    private final boolean forceLoggingMode;

    private final Set<NiceFeature> niceFeatures;

    private final Set<TenantFeature> tenantFeatures;

    public static UserData createFrom(long extentsFlags,UserValue userValue,
                                      UserProfileFullValue userProfileValue, Set<TenantFeature> tenantFeatures) {
        RoleValue[] roles = userValue.getRoles();

        // The capacity is the raw role count, so it can be larger than the final list when some
        // names are dropped.
        Collection<UserRole> userRoles = new ArrayList<UserRole>(userValue.getRoles().length);
        for (RoleValue roleValue : roles) {
            // A name that UserRole does not recognise yields null and is skipped, so roles holds
            // only the recognised subset.
            UserRole userRole = UserRole.fromTextName(roleValue.getName());
            if(userRole != null) {
                userRoles.add(userRole);
            }
        }

        // Without a profile, both permissions default to true.
        boolean canPerformContactLookup = true;
        boolean canSeeOtherSessions = true;
        boolean forceLoggingMode = userValue.getForceLoggingUntil() != null;
        if (userProfileValue != null) {
            canPerformContactLookup = userProfileValue.getCanPerformCRMLookup();
            canSeeOtherSessions = userProfileValue.getCanSeeOtherSessions();
            // A profile overrides the user's own setting entirely: a user with forceLoggingUntil
            // set but a profile with it null ends up with forceLoggingMode false.
            forceLoggingMode = userProfileValue.getForceLoggingUntil() != null;
        }

        // A null sccConfig becomes a fresh SccUserConfigValue, so createFrom never produces a null
        // config; niceFeatures and tenantFeatures are passed through as given.
        return new UserData(extentsFlags, userValue.getFlags(), userRoles,
                userValue.getSccConfig() != null ? userValue.getSccConfig() : new SccUserConfigValue(),
                canPerformContactLookup, canSeeOtherSessions, forceLoggingMode,
                userValue.getNiceFeatures(), tenantFeatures);
    }

    public UserData(long extentsFlags, boolean[] flags, Collection<UserRole> roles, SccUserConfigValue sccConfig, boolean canPerformContactLookup, boolean canSeeOtherSessions, boolean forceLoggingMode, Set<NiceFeature> niceFeatures, Set<TenantFeature> tenantFeatures) {
        this.extentsFlags = extentsFlags;
        this.flags = flags;
        this.roles = roles;
        this.sccConfig = sccConfig;
        this.canPerformContactLookup = canPerformContactLookup;
        this.canSeeOtherSessions = canSeeOtherSessions;
        this.forceLoggingMode = forceLoggingMode;
        this.niceFeatures = niceFeatures;
        this.tenantFeatures = tenantFeatures;
    }
}
