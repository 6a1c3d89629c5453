/*
 * Local home for cloud environment beans: it creates an environment from a name and finds
 * environments by key, by name, or all at once.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * @ejb.home extends="javax.ejb.EJBLocalHome"
 * 			local-class="com.syratec.inf.interfaces.CloudEnvLocalHome"
 *
 * @jonas.jndi-name jndi-name="ejb/five9/CloudEnvLocal"
 */
public interface CloudEnvLocalHome extends EJBLocalHome, QLExecutor
{
	String COMP_NAME = "java:comp/env/ejb/CloudEnvLocal";
	String JNDI_NAME = "ejb/five9/CloudEnvLocal";

   /**
	 * 
	 * @param name
	 * @return
	 * @throws javax.ejb.CreateException
	 * 
	 * @ejb.create-method
	 * @ejb.interface-method view-type="local"
	 * @ejb.value-object match="*"
	 */
	CloudEnvLocal create(String name) throws CreateException;

	CloudEnvLocal findByPrimaryKey(Long id) throws FinderException;

	/**
	 * The finder query sorts the result by name in ascending order.
	 */
	Collection findAll() throws FinderException;

	/**
	 * A single-object finder on name equality; it throws FinderException when no environment has
	 * that name, and under EJB 2 rules also when more than one does.
	 */
	CloudEnvLocal findByName(String name) throws FinderException;
}
