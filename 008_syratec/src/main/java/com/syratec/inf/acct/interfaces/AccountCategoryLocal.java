/*
 * Local EJB view of an account category: its id, its name and its account logs.
 */
package com.syratec.inf.acct.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface AccountCategoryLocal extends EJBLocalObject
{
	public Long getId();
	public String getName();
	public Collection getAcctLogs();
}
