/*
 * Local EJB home for these code records: it creates one from a provider, code and event, and finds
 * one by id or by provider id plus code.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface SipProviderCodesLocalHome extends EJBLocalHome, QLExecutor {
    public static final String COMP_NAME = "java:comp/env/ejb/SipProviderCodesLocal";
    public static final String JNDI_NAME = "ejb/five9/SipProviderCodesLocal";

    public SipProviderCodesLocal create(SipProviderLocal sipProvider, int sipCode, int dialEvent) throws CreateException;

    /**
     * Single-object finder, so under EJB 2.x rules a missing match throws ObjectNotFoundException,
     * a FinderException subtype.
     */
    public SipProviderCodesLocal findBySipProviderIdSipCode(long sipProviderId, int sipCode) throws FinderException;

    public SipProviderCodesLocal findByPrimaryKey(Long id) throws FinderException;
}
