package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * This interface is to define methods to create, find etc. messaging clusters.
 */
public interface MessagingClusterLocalHome extends EJBLocalHome {
    String COMP_NAME = "java:comp/env/ejb/MessagingClusterLocal";
    String JNDI_NAME = "ejb/five9/MessagingClusterLocal";

    /**
     * The cluster link is given only here and cannot be changed later.
     */
    MessagingClusterLocal create(String userName, String userPassword, ClusterLocal clusterLocal)
            throws CreateException;

    /**
     * Only primary-key lookup is offered.
     */
    MessagingClusterLocal findByPrimaryKey(Long pk) throws FinderException;
}
