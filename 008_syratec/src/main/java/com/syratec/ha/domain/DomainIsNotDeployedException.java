/*
 * Rejects an undeploy when the domain's reported state is undeployed, so there is nothing to
 * remove.
 */
package com.syratec.ha.domain;

import com.syratec.inf.interfaces.KnownException;

public class DomainIsNotDeployedException extends KnownException {
    public DomainIsNotDeployedException(long domainId) {
        super(String.format(
                "Could not undeploy domain %s as it is not currently deployed in any data center"
                , domainId)
        );
    }
}
