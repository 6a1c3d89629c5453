/*
 * Declares the local home used to create international bill rates by name and to find one by its
 * Long primary key, with the naming keys used to look it up.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.QLExecutor;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface IntlBillRateLocalHome extends EJBLocalHome, QLExecutor {
    /**
     * COMP_NAME is the environment-relative lookup key, and JNDI_NAME is the global name.
     */
    String COMP_NAME = "java:comp/env/ejb/IntlBillRateLocal";
    String JNDI_NAME = "ejb/five9/IntlBillRateLocal";

	/**
	 * Only the name is taken at creation; other rate settings are set afterwards through the
	 * setters.
	 */
	public IntlBillRateLocal create(String new_name) throws CreateException;
	public IntlBillRateLocal findByPrimaryKey(Long id) throws FinderException;
}
