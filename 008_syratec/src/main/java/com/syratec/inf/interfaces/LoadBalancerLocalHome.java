/*
 * Local home for load balancer entities, with the lookup names, a creation method and finders by
 * name, primary key or all.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home for load balancer.
 */
public interface LoadBalancerLocalHome extends EJBLocalHome, QLExecutor {
    String COMP_NAME = "java:comp/env/ejb/LoadBalancerLocal";
    String JNDI_NAME = "ejb/five9/LoadBalancerLocal";

    /**
     * Creation takes no user name, password, host, failover group or secret id; those are set
     * afterwards through the entity's setters.
     */
    LoadBalancerLocal create(String name, String version, String state, boolean internalTraffic, String internalHost, Integer internalPort, boolean externalTraffic, String externalHost, Integer externalPort, String apiUrl, DataCenterLocal dataCenter) throws CreateException;

    Collection findAll() throws FinderException;

    LoadBalancerLocal findByName(String name) throws FinderException;

    LoadBalancerLocal findByPrimaryKey(Long id) throws FinderException;
}
