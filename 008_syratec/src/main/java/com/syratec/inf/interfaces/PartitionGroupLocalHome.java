/*
 * The local EJB home for partition groups. It creates a group under a provider and finds groups by
 * primary key, by provider id, or by provider id plus group name. The constants give the names
 * used to look it up.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface PartitionGroupLocalHome extends EJBLocalHome, QLExecutor {
    /**
     * The name in the component environment. JNDI_NAME below is the global binding.
     */
    public static final String COMP_NAME          = "java:comp/env/ejb/PartitionGroupLocal";
    public static final String JNDI_NAME          = "ejb/five9/PartitionGroupLocal";

    public PartitionGroupLocal create(ProviderLocal provider, String name) throws CreateException;
    public Collection findAll() throws FinderException;
    /**
     * A single-object finder. Under EJB rules it throws ObjectNotFoundException, a
     * FinderException, when no group matches.
     */
    public PartitionGroupLocal findByProviderIdGroupName(Long providerId, String groupName) throws FinderException;
    public Collection findByProvider(Long providerId) throws FinderException;
    public PartitionGroupLocal findByPrimaryKey(Long id) throws FinderException;
}
