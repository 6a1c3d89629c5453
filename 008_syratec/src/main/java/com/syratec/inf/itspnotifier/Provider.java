/*
 * Immutable holder of a provider id and two SIP strings, printed through
 * FieldAppender.objectToString. It overrides neither equals nor hashCode, so two instances with
 * equal values are distinct keys in a set or map.
 */
package com.syratec.inf.itspnotifier;

import com.syratec.util.FieldAppender;

final class Provider {
    private final long providerId;
    private final String sip1;
    private final String sip2;

    Provider(long providerId, String sip1, String sip2) {
        this.providerId = providerId;
        this.sip1 = sip1;
        this.sip2 = sip2;
    }

    public long getProviderId() {
        return providerId;
    }

    public String getSip1() {
        return sip1;
    }

    public String getSip2() {
        return sip2;
    }

    @Override
    public String toString() {
        return FieldAppender.objectToString(this);
    }

}
