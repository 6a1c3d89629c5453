/*
 * Wraps a failed lookup of a domain's host as a configuration error and keeps the original
 * exception as the cause.
 */
package com.syratec.ha.domain;

import com.syratec.ha.HaConfigException;

public class DomainIsNotConfiguredException extends HaConfigException {
    public DomainIsNotConfiguredException(Long domainId, Throwable cause) {
        super(String.format("Domain host is not configured for domain %s", domainId), cause);
    }
}
