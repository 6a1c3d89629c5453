/*
 * Named group of users with a 64-bit flags word, where membership is kept as a sorted array of
 * primitive user ids so containsUser can binary-search it. The constructor extracts the ids from
 * the given user keys, and getUsers rebuilds a set from the array on each call.
 */
package com.syratec.cc.interfaces.supervisor;

import com.syratec.inf.interfaces.NamedIdObjectWithFlags;
import com.syratec.inf.interfaces.UserKeyValue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

public class SupervisorUserGroupValue implements NamedIdObjectWithFlags<Long> {
    private static final long serialVersionUID = -1275910434261485639L;
    private final Long id;
    private String name;
    private final long flags;
    // user ids, kept sorted for binary search
    private final long[] users;

    public SupervisorUserGroupValue(long id, String name, long flags, UserKeyValue[] userKeys) {
        this.id =  id;
        this.name = name;
        this.flags = flags;
        // userKeys must not be null, since its length sizes the array; duplicate ids are kept.
        users = new long[userKeys.length];
        int i = 0;
        for (UserKeyValue value : userKeys) {
            users[i++] = value.getId();
        }
        // Sorting is what makes binarySearch in containsUser valid; ids 7, 3, 5 become [3, 5, 7],
        // and containsUser(4) gets -2 (insertion point 1) and returns false.
        Arrays.sort(users);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public Long getId() {
        return this.id;
    }

    public long getFlags() {
        return flags;
    }

    public Set<Long> getUsers() {
        // Builds a new HashSet on every call, so callers can change it without affecting the
        // group; duplicate ids collapse into one entry.
        return new HashSet<Long>(Arrays.asList(ArrayUtils.toObject(users)));
    }

    public boolean containsUser(Long userId) {
        // A null id is reported as not a member instead of being unboxed, which would throw.
        return (userId == null) ? false : Arrays.binarySearch(users, userId) >= 0;
    }

    public boolean containsUser(long userId) {
        return Arrays.binarySearch(users, userId) >= 0;
    }

    public String toString() {
        StringBuilder out = new StringBuilder(256);
        out.append('{');
        out.append("id=").append(getId()).append(" ");
        out.append("name=").append(getName()).append(" ");
        out.append("flags=").append(getFlags());
        return out.toString();
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof SupervisorUserGroupValue) {
            SupervisorUserGroupValue that = (SupervisorUserGroupValue)other;
            if (this.id == null) {
                if (that.getId() != null) {
                    return false;
                }
            } else if (!this.id.equals(that.getId())) {
                return false;
            }
            if (this.name == null) {
                if (that.name != null) {
                    return false;
                }
            } else if (!this.name.equals(that.name)) {
                return false;
            }
            if (this.flags != that.flags) {
                return false;
            }
            // Arrays compare element by element; since both were sorted at construction, groups
            // built from the same ids in a different order are equal.
            return Arrays.equals(this.users, that.users);
        }
        return false;
    }

    public int hashCode() {
        int result = 17;
        result = 37 * result + ((this.id != null) ? id.hashCode() : 0);
        result = 37 * result + ((this.name != null) ? name.hashCode() : 0);
        result = 37 * result + (int)(this.flags ^ (this.flags >>> 32));
        result = 37 * result + Arrays.hashCode(this.users);
        return result;
    }
}
