package com.syratec.cc.interfaces;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Key of a user group (skill) with the ids of its users, direct members and members through a
 * user profile.
 */
public class UserGroupKeyValueWithUserIds extends UserGroupKeyValue {

    private static final long serialVersionUID = 1L;

    private final Set<Long> userIds;

    public UserGroupKeyValueWithUserIds(Long id, String name, Set<Long> userIds) {
        super(id, name);
        // Copied, keeping the given set's order; null gives an empty set.
        this.userIds = userIds != null ? new LinkedHashSet<>(userIds) : new LinkedHashSet<>();
    }

    public Set<Long> getUserIds() {
        // A read-only view; adding to it throws.
        return Collections.unmodifiableSet(userIds);
    }
}
