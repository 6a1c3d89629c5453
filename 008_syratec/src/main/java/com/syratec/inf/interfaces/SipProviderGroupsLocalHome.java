/*
 * Local EJB home for carrier groups: it creates one for a provider and grp name, looks one up by
 * grp or by id, or lists them all.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface SipProviderGroupsLocalHome extends EJBLocalHome, QLExecutor {

    public static final String COMP_NAME = "java:comp/env/ejb/SipProviderGroupsLocal";
    public static final String JNDI_NAME = "ejb/five9/SipProviderGroupsLocal";

    public SipProviderGroupsLocal create(SipProviderLocal sipProvider, String grp) throws CreateException;

    public SipProviderGroupsLocal findByGrp(String grp) throws FinderException;

    /**
     * Returns a raw Collection, so callers must cast each element to SipProviderGroupsLocal.
     */
    public Collection findAll() throws FinderException;

    public SipProviderGroupsLocal findByPrimaryKey(Long id) throws FinderException;
}
