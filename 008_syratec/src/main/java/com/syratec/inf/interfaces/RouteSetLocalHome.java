/*
 * Local home for route sets: each is created for a domain with a name and found by key or by
 * domain id plus name.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface RouteSetLocalHome extends EJBLocalHome, QLExecutor {
	String COMP_NAME = "java:comp/env/ejb/RouteSetLocal";
	String JNDI_NAME = "ejb/five9/RouteSetLocal";

	RouteSetLocal create(DomainLocal domain, String name)
            throws CreateException;

	/**
	 * The domain id is a primitive long, so a null id cannot be passed.
	 */
	RouteSetLocal findByDomainIdName(long domainId, String name)
            throws FinderException;

	RouteSetLocal findByPrimaryKey(Long id)
			throws FinderException;

}
