/*
 * Local home for SIP provider EJBs. Providers are created by name and found by name, by primary
 * key, all together, or through findGroups; getAllValues returns a collection directly from the
 * home.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface SipProviderLocalHome extends EJBLocalHome, QLExecutor {
	/**
	 * The JNDI name of the EJB.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/SipProviderLocal";
	public static final String JNDI_NAME = "ejb/five9/SipProviderLocal";

	/**
	 * A name is the only argument needed to create a provider.
	 */
	public SipProviderLocal create(String name)
			throws CreateException;

	public Collection findAll()
			throws FinderException;

	public SipProviderLocal findByName(String name)
			throws FinderException;

	public Collection findGroups()
			throws FinderException;

	public SipProviderLocal findByPrimaryKey(Long pk)
			throws FinderException;

	/**
	 * Declared to throw FinderException like the finders, and returns a raw Collection whose
	 * element type is not stated here.
	 */
	public Collection getAllValues()
			throws FinderException;
}
