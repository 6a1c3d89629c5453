/*
 * Local home for cloud client beans: it creates a client bound to a client type and a cloud
 * environment, and finds clients by primary key or by that pair of related ids.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * @ejb.home extends="javax.ejb.EJBLocalHome"
 * 			local-class="com.syratec.inf.interfaces.CloudClientLocalHome"
 *
 * @jonas.jndi-name jndi-name="ejb/five9/CloudClientLocal"
 */
public interface CloudClientLocalHome extends EJBLocalHome, QLExecutor
{
	/**
	 * Interface constants are implicitly public static final; COMP_NAME is the
	 * component-environment name and JNDI_NAME matches the name in the home's jndi tag.
	 */
	String COMP_NAME = "java:comp/env/ejb/CloudClientLocal";
	String JNDI_NAME = "ejb/five9/CloudClientLocal";

	/**
	 * 
	 * @param clientType
	 * @param cloudEnv
	 * @return
	 * @throws javax.ejb.CreateException
	 * 
	 * @ejb.create-method
	 * @ejb.interface-method view-type="local"
	 * @ejb.value-object match="*"
	 */
	CloudClientLocal create(CloudClientTypeLocal clientType, CloudEnvLocal cloudEnv) throws CreateException;
	
	CloudClientLocal findByPrimaryKey(Long id) throws FinderException;
	
	/**
	 * The arguments bind to ?1 and ?2 of the bean's finder query in this order; as a single-object
	 * finder it throws FinderException when no client matches.
	 */
	CloudClientLocal findByClientTypeIdAndCloudEnvId(Long clientTypeId, Long cloudEnvId) throws FinderException;
}
