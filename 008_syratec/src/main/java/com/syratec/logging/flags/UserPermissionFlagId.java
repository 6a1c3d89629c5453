package com.syratec.logging.flags;

/**
 * Flag id of one SAT permission of a user: a target and an action, both by their database value
 * (see SatPermissionTarget, SatPermissionAction). Ordered by target, then action.
 */
public final class UserPermissionFlagId implements Comparable<UserPermissionFlagId> {

    private final String target;
    private final String action;

    public UserPermissionFlagId(String target, String action) {
        this.target = target;
        this.action = action;
    }

    public String getTarget() {
        return target;
    }

    public String getAction() {
        return action;
    }

    @Override
    public int compareTo(UserPermissionFlagId other) {
        // Orders by target first, then by action; a null sorts before any string.
        int result = compare(target, other.target);
        return result != 0 ? result : compare(action, other.action);
    }

    private static int compare(String s1, String s2) {
        if (s1 == null) {
            return s2 == null ? 0 : -1;
        }
        // Two nulls compare equal, so equals treats them as the same value.
        return s2 == null ? 1 : s1.compareTo(s2);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UserPermissionFlagId)) {
            return false;
        }
        UserPermissionFlagId other = (UserPermissionFlagId) obj;
        // Equal exactly when both the target and the action match, null included.
        return compareTo(other) == 0;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal ids always get equal hash codes.
        return 31 * (target == null ? 0 : target.hashCode()) + (action == null ? 0 : action.hashCode());
    }

    /**
     * Part of the flag's meta name, e.g. "DB_SERVER-VIEW".
     */
    @Override
    public String toString() {
        return target + '-' + action;
    }

}
