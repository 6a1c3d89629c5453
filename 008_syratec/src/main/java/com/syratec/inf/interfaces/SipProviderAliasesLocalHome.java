/*
 * Local home for alias beans: it creates an alias from a host and its provider and finds aliases
 * by key, by host or all at once; the constants give its environment and global lookup names.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface SipProviderAliasesLocalHome extends EJBLocalHome, QLExecutor
{
	public final static String COMP_NAME = "java:comp/env/ejb/SipProviderAliasesLocal";
	public final static String JNDI_NAME = "ejb/five9/SipProviderAliasesLocal";

	public SipProviderAliasesLocal create(String host, SipProviderLocal sipProvider)
		throws CreateException;

	public SipProviderAliasesLocal findByPrimaryKey(Long id)
		throws FinderException;

	/**
	 * Under the EJB finder contract, a single-object finder that matches nothing throws
	 * ObjectNotFoundException, a FinderException subclass.
	 */
	public SipProviderAliasesLocal findByHost(String host)
		throws FinderException;

	public Collection findAll()
		throws FinderException;

}
