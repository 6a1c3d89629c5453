/*
 * Local home for statement entry beans, named by COMP_NAME in the component environment and by
 * JNDI_NAME: creates an entry from a category string or a value object, returns all entries as a
 * raw Collection, or finds one by Long key.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.QLExecutor;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface AcctStmtEntryLocalHome extends EJBLocalHome, QLExecutor {

	static final String COMP_NAME = "java:comp/env/ejb/AcctStmtEntryLocal";
	static final String JNDI_NAME = "ejb/five9/AcctStmtEntryLocal";

	AcctStmtEntryLocal create(String category) throws CreateException;

	AcctStmtEntryLocal create(AcctStmtEntryValue value) throws CreateException;
	
	public Collection findAll()  throws FinderException;
	
	public AcctStmtEntryLocal findByPrimaryKey(java.lang.Long id) throws FinderException ;
}
