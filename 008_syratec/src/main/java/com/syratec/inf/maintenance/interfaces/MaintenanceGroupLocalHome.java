/*
 * Declares the local EJB home for maintenance groups: creating a group from its two core hosts and
 * two farms, and finding groups by core, telephony or host ids. Finders that return one group
 * throw FinderException, or its subclass ObjectNotFoundException, when none matches. Finders that
 * return a Collection give an empty one instead. The interface also extends QLExecutor, and it
 * fixes the names used to look the home up.
 */
package com.syratec.inf.maintenance.interfaces;

import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.FarmLocal;
import com.syratec.inf.interfaces.MaintenanceGroupCreateException;
import com.syratec.inf.interfaces.QLExecutor;

import java.util.Collection;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface MaintenanceGroupLocalHome extends EJBLocalHome, QLExecutor {

	/**
	 * Takes the same four references as update on MaintenanceGroupLocal.
	 */
	MaintenanceGroupLocal create(DomainHostLocal primaryCoreHost, DomainHostLocal maintenanceCoreHost, FarmLocal primaryFarm,
			FarmLocal maintenanceFarm) throws MaintenanceGroupCreateException;

	MaintenanceGroupLocal findByPrimaryCore(Long value) throws FinderException;

	MaintenanceGroupLocal findByMaintenanceCore(Long value) throws FinderException;

	MaintenanceGroupLocal findByPrimaryTelephony(Long value) throws FinderException;

	MaintenanceGroupLocal findByMaintenanceTelephony(Long value) throws FinderException;

	MaintenanceGroupLocal findByPrimaryHost(Long hostId) throws FinderException;

	MaintenanceGroupLocal findByPrimaryCoreHost(Long hostId) throws FinderException;

	MaintenanceGroupLocal findByCoreHost(Long hostId) throws FinderException;

	MaintenanceGroupLocal findByTelephonyHost(Long hostId) throws FinderException;

	/**
	 * These two finders return raw Collections whose results are ordered by the primary host name.
	 */
	Collection findAllOrderedByPrimaryHostName() throws FinderException;

	Collection findByHostNameLikeOrderedByPrimaryHostName(String hostName) throws FinderException;

	MaintenanceGroupLocal findByPrimaryKey(Long key) throws FinderException;

	/**
	 * COMP_NAME is the component environment name used for lookups inside a component, while
	 * JNDI_NAME is the global binding name.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/MaintenanceGroupLocal";
	public static final String JNDI_NAME = "ejb/five9/MaintenanceGroupLocal";

}
