/*
 * Reports that a domain is in a state other than the one an operation needs before it can start,
 * naming the expected and actual states.
 */
package com.syratec.ha.domain;

import com.syratec.cc.spi.DomainState;
import com.syratec.inf.interfaces.KnownException;

public class DomainInNotAllowedStateException extends KnownException {
    public DomainInNotAllowedStateException(Long domainId, DomainState expected, DomainState actual) {
        super(String.format("Domain %s is expected to be in %s state but it's in %s", domainId, expected, actual));
    }
}
