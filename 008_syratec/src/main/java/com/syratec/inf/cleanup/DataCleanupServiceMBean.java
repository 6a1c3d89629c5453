/*
 * Management operation that asks for cleanup of one domain.
 */
package com.syratec.inf.cleanup;

public interface DataCleanupServiceMBean {
    void requestCleanupForDomain(long domainId) throws DomainIsNotServicedException, CleanupAlreadyInProgressException, CleanupDisabledForDomainException;
}
