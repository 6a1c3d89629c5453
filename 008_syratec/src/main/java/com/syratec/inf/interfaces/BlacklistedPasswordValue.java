/*
 * Holds one password blacklist entry as an immutable value: an optional database id, the pattern
 * text, and whether the pattern is matched exactly or as a regular expression.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * An entry of a password blacklist: a pattern and how it is matched.
 */
public class BlacklistedPasswordValue implements Serializable, IdObject<Long> {

    private static final long serialVersionUID = 1L;

    /**
     * Null until the entry is stored; the two-argument constructor leaves it so.
     */
    private final Long id;
    private final String pattern;
    private final BlacklistedPasswordMatchType matchType;

    public BlacklistedPasswordValue(Long id, String pattern, BlacklistedPasswordMatchType matchType) {
        this.id = id;
        this.pattern = pattern;
        this.matchType = matchType;
    }

    /**
     * A value not (yet) stored: it has no id.
     */
    public BlacklistedPasswordValue(String pattern, BlacklistedPasswordMatchType matchType) {
        this(null, pattern, matchType);
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getPattern() {
        return pattern;
    }

    public BlacklistedPasswordMatchType getMatchType() {
        return matchType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BlacklistedPasswordValue)) {
            return false;
        }
        BlacklistedPasswordValue other = (BlacklistedPasswordValue) o;
        // The id takes part, so an unstored entry never equals a stored one with the same pattern
        // and type; the enum match types compare by identity.
        return Objects.equals(id, other.id) && Objects.equals(pattern, other.pattern) && matchType == other.matchType;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal entries always hash alike.
        return Objects.hash(id, pattern, matchType);
    }

    @Override
    public String toString() {
        return "BlacklistedPasswordValue[id=" + id + ", pattern=" + pattern + ", matchType=" + matchType + "]";
    }
}
