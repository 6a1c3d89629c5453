/*
 * Immutable holder of a domain's extension length limits and the first generated extension. Values
 * are stored as passed, with no check that the minimum length is below the maximum or that the
 * first extension fits them. Equality and hash cover all three fields.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * Extension range of a domain: shortest and longest extension, and the first extension given to
 * new users.
 */
public class DomainExtensionsSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int minExtLen;
    private final int maxExtLen;
    /**
     * Kept as a string, so leading zeros are preserved; null is allowed, and equals matches two
     * nulls.
     */
    private final String minGenExt;

    public DomainExtensionsSettings(int minExtLen, int maxExtLen, String minGenExt) {
        this.minExtLen = minExtLen;
        this.maxExtLen = maxExtLen;
        this.minGenExt = minGenExt;
    }

    public int getMinExtLen() {
        return minExtLen;
    }

    public int getMaxExtLen() {
        return maxExtLen;
    }

    public String getMinGenExt() {
        return minGenExt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DomainExtensionsSettings)) {
            return false;
        }
        DomainExtensionsSettings that = (DomainExtensionsSettings) o;
        return minExtLen == that.minExtLen && maxExtLen == that.maxExtLen && Objects.equals(minGenExt, that.minGenExt);
    }

    @Override
    public int hashCode() {
        return Objects.hash(minExtLen, maxExtLen, minGenExt);
    }

    @Override
    public String toString() {
        return "{minExtLen=" + minExtLen + " maxExtLen=" + maxExtLen + " minGenExt=" + minGenExt + '}';
    }
}
