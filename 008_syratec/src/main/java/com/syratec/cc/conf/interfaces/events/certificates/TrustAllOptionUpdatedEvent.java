/*
 * Event carrying the trust-all-certificates flag; Lombok generates isTrustAllCertificates() and
 * toString, but equals stays identity-based.
 */
package com.syratec.cc.conf.interfaces.events.certificates;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class TrustAllOptionUpdatedEvent {
    private final boolean trustAllCertificates;

    public TrustAllOptionUpdatedEvent(boolean trustAllCertificates) {
        this.trustAllCertificates = trustAllCertificates;
    }
}
