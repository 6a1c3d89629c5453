/*
 * Local home for inbound trunk EJBs. A trunk is created from its owning provider and a name, and
 * can be found by name, by primary key, or all together.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface SipProviderInboundTrunksLocalHome extends EJBLocalHome, QLExecutor {
	/**
	 * The JNDI name of the EJB.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/SipProviderInboundTrunksLocal";
	public static final String JNDI_NAME = "ejb/five9/SipProviderInboundTrunksLocal";

	/**
	 * Both the provider and the name are required at creation; there is no no-argument create.
	 */
	public SipProviderInboundTrunksLocal create(SipProviderLocal sipProvider, String name)
			throws CreateException;

	public SipProviderInboundTrunksLocal findByName(String name)
			throws FinderException;

	/**
	 * Returns a raw Collection, so callers must cast each element.
	 */
	public Collection findAll()
			throws FinderException;

	public SipProviderInboundTrunksLocal findByPrimaryKey(Long pk)
			throws FinderException;
}
