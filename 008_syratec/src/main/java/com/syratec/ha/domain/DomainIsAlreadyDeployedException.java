/*
 * Rejects a deploy of a domain that is already deployed and keeps the id of the data center it is
 * active in, so callers can read it from the getter and not only from the message.
 */
package com.syratec.ha.domain;

import com.syratec.inf.interfaces.KnownException;

public class DomainIsAlreadyDeployedException extends KnownException {

    private final long activeDataCenterId;

    public DomainIsAlreadyDeployedException(long domainId, long activeDataCenterId) {
        super(String.format(
                "Could not deploy domain %s, as it is currently deployed in data center %s"
                , domainId, activeDataCenterId)
        );
        this.activeDataCenterId = activeDataCenterId;
    }

    public long getActiveDataCenterId() {
        return activeDataCenterId;
    }
}
