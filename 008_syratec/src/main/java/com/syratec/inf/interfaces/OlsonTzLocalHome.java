/*
 * Local home that finds OlsonTz records by primary key or lists all of them, with no create
 * method.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface OlsonTzLocalHome extends EJBLocalHome {
	String COMP_NAME = "java:comp/env/ejb/OlsonTzLocal";
	String JNDI_NAME = "ejb/five9/OlsonTzLocal";

	OlsonTzLocal findByPrimaryKey(Long pk) throws FinderException;

	Collection findAll() throws FinderException;
	
}
