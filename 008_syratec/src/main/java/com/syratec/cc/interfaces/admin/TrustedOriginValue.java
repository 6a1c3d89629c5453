package com.syratec.cc.interfaces.admin;

import java.io.Serializable;
import java.util.Objects;

/**
 * An origin (scheme, host and port of a web page) that the domain trusts, as administrators edit
 * it. A new origin has no id yet.
 */
public class TrustedOriginValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String origin;

    public TrustedOriginValue(Long id, String origin) {
        this.id = id;
        this.origin = origin;
    }

    public Long getId() {
        return id;
    }

    public String getOrigin() {
        return origin;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TrustedOriginValue)) {
            return false;
        }
        TrustedOriginValue that = (TrustedOriginValue) o;
        // Both id and text count. Two new origins with null ids and the same text are equal.
        return Objects.equals(id, that.id) && Objects.equals(origin, that.origin);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal origins hash alike.
        return Objects.hash(id, origin);
    }

    @Override
    public String toString() {
        return "{id=" + id + " origin=" + origin + '}';
    }
}
