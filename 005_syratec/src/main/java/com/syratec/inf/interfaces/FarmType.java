/*
 * Maps farm types to their stored integer values and display names. It also provides lookups from
 * a stored value and from a farm to the cluster roles that name it.
 */
package com.syratec.inf.interfaces;

import java.util.EnumSet;
import java.util.Set;

/**
 * The farm types a server can be assigned; each has a value stored in the database.
 */

public enum FarmType {
    FREEDOM(0, "Freedom"),
    /**
     * Stored values are 0, 2 and 3. Value 1 matches nothing, so getByDBValue(1) throws and
     * isFreedom(1) returns false.
     */
    FIVE9_VOICE(2, "Five9 Voice"),      // VoIP farm
    TEXT(3, "Text");                       // indicate text farm

    private final int dbValue;
    private final String uiName;

    FarmType(int dbValue, String uiName) {
        this.dbValue = dbValue;
        this.uiName = uiName;
    }

    public int getDbValue() {
        return dbValue;
    }

    public String getUiName() {
        return uiName;
    }

    public boolean isVoip() {
        return this == FIVE9_VOICE;
    }

    public boolean isFreedom() {
        return this == FREEDOM;
    }

    /**
     * Builds a new mutable EnumSet on each call, in ClusterRole declaration order.
     */
    public Set<ClusterRole> getClusterRoles() {
        Set<ClusterRole> roles = EnumSet.noneOf(ClusterRole.class);
        for (ClusterRole role : ClusterRole.values()) {
            if (role.requiredBy(this)) {
                roles.add(role);
            }
        }
        return roles;
    }

    /**
     * True only for value 0; unknown values give false instead of throwing.
     */
    public static boolean isFreedom(int dbValue) {
        for (FarmType t : FarmType.values()) {
            if (t.dbValue == dbValue && t.isFreedom()) {
                return true;
            }
        }
        return false;
    }

    public static FarmType getByDBValue(int dbValue) {
        for (FarmType t : FarmType.values()) {
            if (t.dbValue == dbValue) {
                return t;
            }
        }
        throw new IllegalArgumentException("unknown FarmType: " + dbValue);
    }
}
