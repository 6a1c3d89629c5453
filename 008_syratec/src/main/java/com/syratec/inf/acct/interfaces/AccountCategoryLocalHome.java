/*
 * Local home for account categories, which creates one from a name and finds one by primary key or
 * by name.
 */
package com.syratec.inf.acct.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface AccountCategoryLocalHome extends EJBLocalHome
{
	/**
	 * COMP_NAME is relative to the component's java:comp/env environment, while JNDI_NAME is the
	 * global lookup name.
	 */
	public final String COMP_NAME = "java:comp/env/ejb/AccountCategoryLocal";
	public final String JNDI_NAME = "ejb/five9/AccountCategoryLocal";

	public AccountCategoryLocal create( String name ) throws CreateException;
	public AccountCategoryLocal findByPrimaryKey( Long id ) throws FinderException;
	public AccountCategoryLocal findByName( String name ) throws FinderException;
}
