/*
 * Local home for SIP provider inbound pattern entities. It offers two ways to create one and
 * finders over all rows, by primary key, or by a provider's order position.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface SipProviderInboundPatternsLocalHome extends EJBLocalHome, QLExecutor
{
    public static final String COMP_NAME = "java:comp/env/ejb/SipProviderInboundPatternsLocal";
    public static final String JNDI_NAME = "ejb/five9/SipProviderInboundPatternsLocal";

    /**
     * Builds the entity from a value object, as an alternative to the field-by-field create below.
     */
    public SipProviderInboundPatternsLocal create(SipProviderInboundPatternsValue value) throws CreateException;

    public SipProviderInboundPatternsLocal create (com.syratec.inf.interfaces.SipProviderLocal sipProvider, String pattern, String output, int orderId) throws CreateException;

    /**
     * Single-result finder: the order id picks one pattern within the given provider, and
     * FinderException signals that the lookup failed.
     */
    public SipProviderInboundPatternsLocal findByOrderIdSipProviderId(int orderId, long sipProviderId) throws FinderException;
    public Collection findAll() throws FinderException;
    public SipProviderInboundPatternsLocal findByPrimaryKey(java.lang.Long id) throws FinderException;

}
