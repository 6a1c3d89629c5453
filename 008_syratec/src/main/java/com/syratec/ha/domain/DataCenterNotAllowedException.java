/*
 * Raised when an undeploy names a data center other than the one hosting the domain; the message
 * puts the host's id first, then the given id.
 */
package com.syratec.ha.domain;

import com.syratec.inf.interfaces.KnownException;

public class DataCenterNotAllowedException extends KnownException {

    public DataCenterNotAllowedException(Long providedDataCenterId, Long hostDataCenterId) {
        super(String.format("Excpected data center id is %s but was %s", hostDataCenterId, providedDataCenterId));
    }
}
