/*
 * Declares the local EJB view of a maintenance group, which pairs primary and maintenance core
 * hosts, telephony hosts and farms. Clients read these references, replace the core hosts and
 * farms together through update, and validate the group through check. The group also holds its
 * migration batch links and a settable last active batch.
 */
package com.syratec.inf.maintenance.interfaces;

import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.FarmLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.MaintenanceGroupException;
import com.syratec.inf.interfaces.MigrationBatchMaintenanceGroupLocal;
import com.syratec.inf.interfaces.NamedObject;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface MaintenanceGroupLocal extends EJBLocalObject, NamedObject {

	/**
	 * MaintenanceGroupBeanFields uses this value as both the logged id and the logged name.
	 */
	Long getId();

	String getEntityVersion();

	void setEntityVersion(String value);

	DomainHostLocal getPrimaryCoreHost();

	DomainHostLocal getMaintenanceCoreHost();

	HostLocal getPrimaryTelephonyHost();

	HostLocal getMaintenanceTelephonyHost();

	FarmLocal getPrimaryFarm();

	FarmLocal getMaintenanceFarm();

	String getName();

	Collection getMigrationBatchMaintenanceGroups();

	void switchPrimary(boolean force);

	/**
	 * Takes all four core host and farm references at once, the same four that creation requires.
	 */
	void update(DomainHostLocal primaryCoreHost, DomainHostLocal maintenanceCoreHost, FarmLocal primaryFarm,
			FarmLocal maintenanceFarm) throws MaintenanceGroupException;

	void check() throws MaintenanceGroupException;

	MigrationBatchMaintenanceGroupLocal getLastActiveMigrationBatchMaintenanceGroup();

	void setLastActiveMigrationBatchMaintenanceGroup(MigrationBatchMaintenanceGroupLocal migrationBatchMaintenanceGroup);
}
