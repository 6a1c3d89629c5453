/*
 * Local home for account profiles, which creates a profile without arguments and finds all
 * profiles, one by id or one by name; it also extends QLExecutor.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.QLExecutor;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface AccountProfileLocalHome extends EJBLocalHome,QLExecutor
{
	/**
	 * COMP_NAME is relative to the component environment, while JNDI_NAME is the global name.
	 */
	public final String COMP_NAME = "java:comp/env/ejb/AccountProfileLocal";
	public final String JNDI_NAME = "ejb/five9/AccountProfileLocal";

	public AccountProfileLocal create() throws CreateException;

	public Collection findAll() throws FinderException;

	public AccountProfileLocal findByPrimaryKey( Long id ) throws FinderException;

	public AccountProfileLocal findByName( String name ) throws FinderException;
}
