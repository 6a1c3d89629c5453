/*
 * Immutable pairing of a domain id with the Provider of the domain host it runs on. Its toString
 * is built by FieldAppender and is what the domain lookup logs.
 */
package com.syratec.inf.itspnotifier;

import com.syratec.util.FieldAppender;

final class Domain {
    private final long domainId;
    private final Provider provider;

    Domain(long domainId, Provider provider) {
        this.domainId = domainId;
        this.provider = provider;
    }

    public long getDomainId() {
        return domainId;
    }

    public Provider getProvider() {
        return provider;
    }

    @Override
    public String toString() {
        return FieldAppender.objectToString(this);
    }
}
