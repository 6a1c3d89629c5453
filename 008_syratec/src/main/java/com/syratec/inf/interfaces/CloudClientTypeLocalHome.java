/*
 * Local home for client type beans, with lookup by primary key and a listing of all types.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * @ejb.home extends="javax.ejb.EJBLocalHome"
 * 			local-class="com.syratec.inf.interfaces.CloudClientTypeLocalHome"
 *
 * @jonas.jndi-name jndi-name="ejb/five9/CloudClientTypeLocal"
 */
public interface CloudClientTypeLocalHome extends EJBLocalHome, QLExecutor
{
	String COMP_NAME = "java:comp/env/ejb/CloudClientTypeLocal";
	String JNDI_NAME = "ejb/five9/CloudClientTypeLocal";
	
	CloudClientTypeLocal findByPrimaryKey(Long id) throws FinderException;

	/**
	 * The finder query orders the result by name; its elements are CloudClientTypeLocal objects in
	 * a raw Collection.
	 */
	Collection findAll() throws FinderException;
}
