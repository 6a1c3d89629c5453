/*
 * Local home for SIP provider host entities: the container entry point for creating them and for
 * finding all of them, one by primary key, or one by provider id, rank and URI.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface SipProviderHostsLocalHome extends EJBLocalHome, QLExecutor
{
    /**
     * COMP_NAME is the lookup name inside the component's environment; JNDI_NAME is the global
     * binding name.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/SipProviderHostsLocal";
    public static final String JNDI_NAME = "ejb/five9/SipProviderHostsLocal";

    /**
     * Flags is not a create parameter and can only be set afterwards through the entity's setter.
     */
    public SipProviderHostsLocal create (com.syratec.inf.interfaces.SipProviderLocal sipProvider, String uri, int rank, float cps) throws CreateException;

    public Collection findAll() throws FinderException;

    public SipProviderHostsLocal findBySipProviderIdRankUri(long sipProviderId, int rank, String uri) throws FinderException;

    public SipProviderHostsLocal findByPrimaryKey(java.lang.Long id) throws FinderException;

}
