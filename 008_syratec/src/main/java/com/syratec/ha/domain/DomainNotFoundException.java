/*
 * Unchecked, as an EJBException, for a domain id the finder could not resolve; it keeps both the
 * id and the finder's failure.
 */
package com.syratec.ha.domain;

import javax.ejb.EJBException;

public class DomainNotFoundException extends EJBException {
    private final Long domainId;

    public DomainNotFoundException(Long domainId, Exception ex) {
        super(ex);
        this.domainId = domainId;
    }

    public Long getDomainId() {
        return domainId;
    }
}
