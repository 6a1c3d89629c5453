/*
 * Immutable pair of a reply-to address and a size limit, stored as passed with no address or range
 * check; no unit is fixed for the size here. Equality and hash cover both fields.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * How voicemails are sent by email: the reply-to address and the largest voicemail attached.
 */
public class DomainVM2EmailValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String replyTo;
    private final int maxVMSize;

    public DomainVM2EmailValue(String replyTo, int maxVMSize) {
        this.replyTo = replyTo;
        this.maxVMSize = maxVMSize;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public int getMaxVMSize() {
        return maxVMSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DomainVM2EmailValue)) {
            return false;
        }
        DomainVM2EmailValue that = (DomainVM2EmailValue) o;
        // The primitive size is checked first; replyTo may be null, and two nulls match.
        return maxVMSize == that.maxVMSize && Objects.equals(replyTo, that.replyTo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(replyTo, maxVMSize);
    }

    @Override
    public String toString() {
        return "{replyTo=" + replyTo + " maxVMSize=" + maxVMSize + '}';
    }
}
