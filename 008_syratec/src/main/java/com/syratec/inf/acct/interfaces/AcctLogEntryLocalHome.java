/*
 * Local home for log entry beans, looked up by COMP_NAME in the component environment or by
 * JNDI_NAME; it creates an entry from an action code or a value object, and finds one by Long key.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.QLExecutor;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface AcctLogEntryLocalHome extends EJBLocalHome, QLExecutor {

	static final String COMP_NAME = "java:comp/env/ejb/AcctLogEntryLocal";
	static final String JNDI_NAME = "ejb/five9/AcctLogEntryLocal";

	AcctLogEntryLocal create(int action) throws CreateException;

	AcctLogEntryLocal create(AcctLogEntryValue value) throws CreateException;

	public AcctLogEntryLocal findByPrimaryKey(java.lang.Long id) throws FinderException ;
}
