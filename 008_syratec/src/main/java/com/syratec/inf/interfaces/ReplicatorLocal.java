/*
 * EJB local view of a replicator: its id and a changeable host.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface ReplicatorLocal extends EJBLocalObject {

    Long getId();

    HostLocal getHost();

    void setHost(HostLocal value);
}
