/*
 * Lombok data object for a regular user, holding domain id, user name, user id, an optional
 * password hash, a role set and a permission bitset. accept sends it to the visitor's regular-user
 * branch. The hand-written builder part keeps a working BitSet, so single permission flags can be
 * added one at a time and boolean arrays can be turned into bits by index.
 */
package com.syratec.inf.interfaces;

import java.util.BitSet;
import java.util.Set;

import lombok.Builder;
import lombok.Data;
import lombok.NonNull;
import lombok.Singular;

@Data
@Builder(toBuilder = true)
public class RegularUserDetailsDto implements UserDetailsDto {
    private static final long serialVersionUID = -5691850531010481966L;

    private final @NonNull Long domainId;
    private final @NonNull String userName;
    private final @NonNull Long userId;
    private final String passwordHash;
    @Singular
    private final Set<String> roles;
    private final @NonNull BitSet permissions;

    @Override
    public <T> T accept(UserMainVisitor<T> visitor) {
        return visitor.visitRegular(this);
    }

    /**
     * A null array gives an empty bitset; otherwise bit i follows flags[i], so {true, false, true}
     * sets bits 0 and 2.
     */
    public static BitSet flagsToBitset(boolean[] flags) {

        final BitSet bitset;

        if (flags == null) {
            bitset = new BitSet(0);
        } else {

            bitset = new BitSet(flags.length);

            for (int i = 0; i < flags.length; i++)
                bitset.set(i, flags[i]);
        }

        return bitset;
    }

    public static class RegularUserDetailsDtoBuilder {
        /**
         * Starts empty, so permission(int) can be called before any permissions(...) call.
         */
        private BitSet permissions = new BitSet();

        /**
         * Replaces the builder's bitset with a copy of the given instance, so later
         * permission(int) calls do not change the caller's object.
         */
        public RegularUserDetailsDtoBuilder permissions(BitSet permissions) {
            this.permissions = permissions == null ? null : (BitSet) permissions.clone();
            return this;
        }

        /**
         * Converts the array, then goes through the BitSet overload, so the builder stores a clone
         * of the converted set.
         */
        public RegularUserDetailsDtoBuilder permissions(boolean[] flags) {
            final BitSet bitset = flagsToBitset(flags);
            return permissions(bitset);
        }

        public RegularUserDetailsDtoBuilder permission(int flag) {
            permissions.set(flag);
            return this;
        }

        public RegularUserDetailsDtoBuilder clearPermissions() {
            permissions.clear();
            return this;
        }
    }
}
