/*
 * Local home for replicator beans: creates one for a host, finds one by host id or primary key,
 * and also serves as a QLExecutor.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ReplicatorLocalHome extends EJBLocalHome, QLExecutor {

    String COMP_NAME = "java:comp/env/ejb/ReplicatorLocal";
    String JNDI_NAME = "ejb/five9/ReplicatorLocal";

    ReplicatorLocal create(HostLocal host)
            throws CreateException;

    ReplicatorLocal findByHostId(Long hostId)
            throws FinderException;

    ReplicatorLocal findByPrimaryKey(Long id)
            throws FinderException;
}
