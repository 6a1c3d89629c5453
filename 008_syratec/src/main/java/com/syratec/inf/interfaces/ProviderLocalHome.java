/*
 * Declares the local EJB home for Provider entities. It creates a provider from a name and a data
 * center, and finds providers by primary key, name, software version, data center or cluster ids.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ProviderLocalHome
        extends EJBLocalHome, QLExecutor {
    /**
     * COMP_NAME is the lookup name in the component environment under java:comp/env; JNDI_NAME is
     * the global binding name.
     */
    String COMP_NAME = "java:comp/env/ejb/ProviderLocal";
    String JNDI_NAME = "ejb/five9/ProviderLocal";

    public ProviderLocal create(String name, DataCenterLocal dataCenter)
            throws CreateException;

    public Collection findAll()
            throws FinderException;

    /**
     * Under EJB rules this single-object finder throws ObjectNotFoundException, a kind of
     * FinderException, when no provider has the name. The Collection finders return an empty
     * collection instead.
     */
    public ProviderLocal findByName(String name)
            throws FinderException;

    public Collection findByDataCenterId(long DataCenterId)
            throws FinderException;

    public Collection findBySoftwareVersion(String softwareVersion)
            throws FinderException;

    public Collection findByVccMessagingClusterId(long VccMessagingClusterId)
            throws FinderException;

    public Collection findByClusterId(long clusterId)
            throws FinderException;

    public Collection findNamesByVccMessagingClusterIdAndDataCenterId(long vccMessagingClusterId, long dataCenterId)
            throws FinderException;

    public ProviderLocal findByPrimaryKey(Long pk)
            throws FinderException;

}
