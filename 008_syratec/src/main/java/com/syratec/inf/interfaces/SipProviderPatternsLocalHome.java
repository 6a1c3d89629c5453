/*
 * Local home for pattern EJBs. A pattern is created either from a value object or from its
 * provider, pattern, output and order, and found by order within a provider, by primary key, or
 * all together.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface SipProviderPatternsLocalHome extends EJBLocalHome, QLExecutor {
	/**
	 * The JNDI name of the EJB.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/SipProviderPatternsLocal";
	public static final String JNDI_NAME = "ejb/five9/SipProviderPatternsLocal";

	public SipProviderPatternsLocal create(SipProviderPatternsValue val)
			throws CreateException;

	public SipProviderPatternsLocal create(SipProviderLocal sl, String pattern, String output, int order)
			throws CreateException;

	/**
	 * The provider id is a primitive long here, so callers holding a Long from getId must unbox
	 * it, and a null id cannot be passed.
	 */
	public SipProviderPatternsLocal findByOrderIdSipProviderId(int orderId, long sipProviderId)
			throws FinderException;

	public Collection findAll()
			throws FinderException;

	public SipProviderPatternsLocal findByPrimaryKey(Long pk)
			throws FinderException;
}
