package com.syratec.inf.domain;

import java.util.Collection;

/**
 * Remote view of a domain host used to find domains without PCO connections.
 */
public interface IRemoteDomainHost {

    /**
     * Returns domains' ids which doesn't have any PCO connections attached to it
     * @return list of domain ID
     */
    public Collection<Long> getNonPCODeployedDomain();

}
