package com.syratec.cc.interfaces.supervisor;

import com.syratec.inf.interfaces.NamedIdObject;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Id and name of a group of users (agent group, user profile...) with the ids of its users.
 */
public class NamedIdObjectWithUsers implements NamedIdObject<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String name;
    // user ids, kept sorted for binary search
    private final long[] users;

    /**
     * Null user ids are skipped; a null collection makes a group without users.
     */
    public NamedIdObjectWithUsers(Long id, String name, Collection<Long> users) {
        this.id = id;
        this.name = name;
        // Example: [3, null, 1, 3] becomes [1, 3]. The binary search below needs the sorting, and
        // removing duplicates makes groups with the same members equal whatever the input order.
        this.users = users == null ? new long[0]
                : users.stream().filter(u -> u != null).mapToLong(Long::longValue).sorted().distinct().toArray();
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns a new set on each call, so changes to it never reach the group.
     */
    public Set<Long> getUsers() {
        // Sized at twice the member count, so the set need not grow while it is filled.
        Set<Long> result = new HashSet<>(users.length * 2);
        for (long user : users) {
            result.add(user);
        }
        return result;
    }

    /**
     * A null id is never a member.
     */
    public boolean containsUser(Long userId) {
        return userId != null && containsUser(userId.longValue());
    }

    public boolean containsUser(long userId) {
        // Correct only because the array is sorted; a negative result means not found.
        return Arrays.binarySearch(users, userId) >= 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Uses getClass, not instanceof, so a subclass instance never equals an instance of this
        // class.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        NamedIdObjectWithUsers that = (NamedIdObjectWithUsers) other;
        return java.util.Objects.equals(id, that.id) && java.util.Objects.equals(name, that.name)
                && Arrays.equals(users, that.users);
    }

    @Override
    public int hashCode() {
        return 31 * java.util.Objects.hash(id, name) + Arrays.hashCode(users);
    }

    @Override
    public String toString() {
        return "{id=" + id + " name=" + name + " users=" + Arrays.toString(users) + '}';
    }
}
