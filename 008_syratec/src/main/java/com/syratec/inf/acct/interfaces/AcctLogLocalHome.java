/*
 * Local home for the account log bean, named by COMP_NAME and JNDI_NAME: creates a log without
 * arguments or finds one by Long key.
 */
package com.syratec.inf.acct.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface AcctLogLocalHome extends EJBLocalHome {
	static final String COMP_NAME = "java:comp/env/ejb/AcctLogLocal";
	static final String JNDI_NAME = "ejb/five9/AcctLogLocal";
	
	AcctLogLocal create() throws CreateException;

	AcctLogLocal findByPrimaryKey(java.lang.Long pk) throws FinderException;
}
