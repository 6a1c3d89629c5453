package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * A user id together with the role the user acts in (e.g. "Agent", "DomainSupervisor", "System");
 * the same user in two roles gives two different ids. Its text form is "userId:role" (role may be
 * absent), which {@link #fromString(String)} reads back.
 */
public class RoledId implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final char SEPARATOR = ':';

    private final long userId;
    private final String role;

    public RoledId(long userId, String role) {
        this.userId = userId;
        this.role = role;
    }

    public long getUserId() {
        return userId;
    }

    public String getRole() {
        return role;
    }

    /**
     * Reads the form written by {@link #toString()}.
     *
     * @throws NumberFormatException when the text does not start with a user id
     */
    public static RoledId fromString(String s) {
        // Splits at the first ':' only, so the role may itself contain ':'. "42:Agent" gives 42
        // and "Agent", "42" and "42:" give 42 with no role. Only the id part is trimmed.
        int i = s.indexOf(SEPARATOR);
        if (i < 0) {
            return new RoledId(Long.parseLong(s.trim()), null);
        }
        String role = s.substring(i + 1);
        return new RoledId(Long.parseLong(s.substring(0, i).trim()), role.isEmpty() ? null : role);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RoledId)) {
            return false;
        }
        RoledId other = (RoledId) o;
        // Role comparison is null-safe: two null roles match. hashCode follows the same fields.
        return userId == other.userId && (role == null ? other.role == null : role.equals(other.role));
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(userId) + (role != null ? role.hashCode() : 0);
    }

    @Override
    public String toString() {
        // With no role only the id is written, e.g. "42", which fromString reads back with a null
        // role.
        return role != null ? userId + String.valueOf(SEPARATOR) + role : String.valueOf(userId);
    }
}
