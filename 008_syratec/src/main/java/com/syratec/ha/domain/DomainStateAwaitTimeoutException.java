/*
 * Reports that a domain did not reach any of the awaited states within the given number of
 * milliseconds; the wait also throws it when it fails for other reasons.
 */
package com.syratec.ha.domain;

import com.syratec.cc.spi.DomainState;
import com.syratec.inf.interfaces.KnownException;

import java.util.Set;

public class DomainStateAwaitTimeoutException extends KnownException {
    public DomainStateAwaitTimeoutException(Set<DomainState> desireState, long timeoutMsec) {
        super(String.format("Domain isn't in one of %s states after %s milliseconds", desireState, timeoutMsec));
    }
}
