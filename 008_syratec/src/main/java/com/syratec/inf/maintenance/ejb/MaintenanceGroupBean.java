/*
 * Stores one maintenance group: a primary and a maintenance core host, the telephony hosts behind
 * them, and an optional pair of farms. Creation and update both validate through checkGroup before
 * any relationship is assigned. checkGroup gathers the messages from several checks and throws one
 * exception that lists them all. switchPrimary swaps the two sides in place. The abstract
 * accessors are implemented by a subclass or the container. The entity context it keeps is needed
 * by the uniqueness check to reach the group's own local home.
 */
package com.syratec.inf.maintenance.ejb;

import com.syratec.inf.HostRole;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.FarmLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.MaintenanceGroupCreateException;
import com.syratec.inf.interfaces.MaintenanceGroupException;
import com.syratec.inf.interfaces.MigrationBatchMaintenanceGroupLocal;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.RegisterGroupLocal;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocal;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocalHome;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.StrUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;

public abstract class MaintenanceGroupBean implements EntityBean, MaintenanceGroupLocal {

	/**
	 * Set by setEntityContext and cleared by unsetEntityContext; checkUniqueness reads the local
	 * home from it, so validation that checks uniqueness needs a context to be present.
	 */
	private EntityContext context = null;

	public abstract Long getId();

	public abstract void setId(Long id);

	public abstract String getEntityVersion();

	public abstract void setEntityVersion(String entityVersion);

	public abstract DomainHostLocal getPrimaryCoreHost();

	public abstract void setPrimaryCoreHost(DomainHostLocal primaryCoreHost);

	public abstract DomainHostLocal getMaintenanceCoreHost();

	public abstract void setMaintenanceCoreHost(DomainHostLocal maintenanceCoreHost);

	@AdvancedSearch.Ignore
	public abstract HostLocal getPrimaryTelephonyHost();

	public abstract void setPrimaryTelephonyHost(HostLocal primaryTelephonyHost);

	@AdvancedSearch.Ignore
	public abstract HostLocal getMaintenanceTelephonyHost();

	public abstract void setMaintenanceTelephonyHost(HostLocal maintenanceTelephonyHost);

	public abstract FarmLocal getPrimaryFarm();

	public abstract void setPrimaryFarm(FarmLocal primaryFarm);

	public abstract FarmLocal getMaintenanceFarm();

	public abstract void setMaintenanceFarm(FarmLocal maintenanceFarm);

	@AdvancedSearch.Ignore
	public abstract boolean getActiveOnPrimary();

	/**
	 * Package-private here; in this class only ejbCreate calls it, setting true, and switchPrimary
	 * leaves it unchanged.
	 */
	abstract void setActiveOnPrimary(boolean b);

    /**
     * The group's name is its id rendered by StrUtils.valueOf; it cannot be set on its own,
     * because setName always throws.
     */
    public String getName() { return StrUtils.valueOf(getId()); }
    public void setName() { throw new UnsupportedOperationException(); }
    
	public abstract Collection<MigrationBatchMaintenanceGroupLocal> getMigrationBatchMaintenanceGroups();

	public abstract void setMigrationBatchMaintenanceGroups(Collection<MigrationBatchMaintenanceGroupLocal> v);

	/**
	 * Core and telephony hosts are always swapped, but farms only when the flag is true; with
	 * false, each farm stays on its old side while the hosts move.
	 */
	public void switchPrimary(boolean isFreedomFarmMigrationNeeded) {
		// swap hosts
		DomainHostLocal oldPrimaryCore = getPrimaryCoreHost();
		setPrimaryCoreHost(getMaintenanceCoreHost());
		setMaintenanceCoreHost(oldPrimaryCore);
		HostLocal oldPrimaryTelephony = getPrimaryTelephonyHost();
		setPrimaryTelephonyHost(getMaintenanceTelephonyHost());
		setMaintenanceTelephonyHost(oldPrimaryTelephony);
		if (isFreedomFarmMigrationNeeded) {
			FarmLocal oldPrimaryFarm = getPrimaryFarm();
			setPrimaryFarm(getMaintenanceFarm());
			setMaintenanceFarm(oldPrimaryFarm);
		}
	}

	/**
	 * True when the proposed pair is this group's current pair reversed, e.g. a group with primary
	 * A and maintenance B updated to primary B and maintenance A.
	 */
	private boolean isSwappedGroup(DomainHostLocal primary, DomainHostLocal maintenance) {
		return (primary.isIdentical(this.getMaintenanceCoreHost()) && maintenance.isIdentical(this.getPrimaryCoreHost()));
	}

	/**
	 * Collects every problem instead of stopping at the first, so one exception reports them all;
	 * newPrim and newMaint choose which hosts need the uniqueness check.
	 */
	private void checkGroup(DomainHostLocal primary, DomainHostLocal maintenance, boolean newPrim, boolean newMaint, FarmLocal primaryFarm, FarmLocal maintenanceFarm) throws MaintenanceGroupException {
		List<String> issues = new ArrayList<String>();

		// Compares null-ness only: both null or both set passes, exactly one set fails.
		if ((primaryFarm == null) != (maintenanceFarm == null)) {
			issues.add("Primary and Maintenance Farms must be both defined or undefined.");
		}

		// When both sides are the same host, only this message and the farm message can be
		// reported; the role, NAS and register group checks are skipped.
		if (primary.isIdentical(maintenance)) {
			issues.add("The same core host cannot be used both as primary and maintenance.");
		} else {
			// In a swapped pair both hosts already belong to this group, so the finder would find
			// this group and report a conflict with itself.
			if (!isSwappedGroup(primary, maintenance)) // this is ok because we check it in the other group
			{
				if (newPrim) {
					issues.addAll(checkUniqueness(primary));
				}
				if (newMaint) {
					issues.addAll(checkUniqueness(maintenance));
				}
			}
			issues.addAll(checkRoles(primary, maintenance));
			issues.addAll(checkDependencies(primary, maintenance));
			issues.addAll(checkTelecom(primary, maintenance));
			issues.addAll(checkSUM(primary, maintenance));
		}

		if (!issues.isEmpty()) {
			throw new MaintenanceGroupException("Invalid maintenance group", issues);
		}
	}

	/**
	 * Any group the finder returns counts as a conflict, this group included, which is why callers
	 * only ask about hosts that are new to the group; a FinderException means the host is free and
	 * gives an empty list.
	 */
	private List<String> checkUniqueness(DomainHostLocal host) {
		List<String> issues = new ArrayList<String>();

		MaintenanceGroupLocalHome myHome = (MaintenanceGroupLocalHome) context.getEJBLocalHome();
		try {
			MaintenanceGroupLocal group = myHome.findByCoreHost(host.getId()); // if finds it then it is already used
			issues.add("Host " + host.getHostName() + " is used in maintenance group " + group.getId());
		} catch (FinderException fex) {
			// not used in another group - do nothing
		}

		return issues;
	}

	/**
	 * The CORE role is read from the host behind the domain host, not from the domain host.
	 */
	private boolean isInCoreRole(DomainHostLocal domainHost) {
		return domainHost.getHost().hasRole(HostRole.CORE);
	}

	private List<String> checkRoles(DomainHostLocal primary, DomainHostLocal maintenance) {
		List<String> issues = new ArrayList<String>();

		if (!isInCoreRole(primary)) {
			issues.add("Primary host " + primary.getHostName() + " isn't in CORE role");
		}

		if (!isInCoreRole(maintenance)) {
			issues.add("Maintenance host " + maintenance.getHostName() + " isn't in CORE role");
		}

		return issues;
	}

	private List<String> checkSUM(DomainHostLocal primary, DomainHostLocal maintenance) {
		// ToDo:
		// We may check either both groups are attached to the same SUM or both  are unattached.
		// Do we have Java SUM APIs for that?
		return Collections.emptyList();
	}
	
	/**
	 * Only the maintenance host's register groups are examined and primary is not used; any
	 * assignment yields one issue naming each group, separated by spaces.
	 */
	private List<String> checkTelecom(DomainHostLocal primary, DomainHostLocal maintenance) {
		List<String> issues = new ArrayList<String>();
		
		Collection<RegisterGroupLocal> maintenanceTelephony = maintenance.getRegisterGroups();
		if (!maintenanceTelephony.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			sb.append("Please remove from maintenance host register group assignments : ");
			for (RegisterGroupLocal group : maintenanceTelephony) {
				sb.append(group.getName()).append(" ");
			}
			issues.add(sb.toString());
		}

		return issues;
	}
	
	/**
	 * Reports the primary host's NASes that the maintenance host lacks, e.g. primary {N1, N2} and
	 * maintenance {N2} give one issue listing "N1; ".
	 */
	private List<String> checkDependencies(DomainHostLocal primary, DomainHostLocal maintenance) {
		List<String> issues = new ArrayList<String>();

		// Copied into a new list so that removeAll does not change the primary host's own
		// collection.
		Collection<NASLocal> missedNASes = new ArrayList<NASLocal>(primary.getHost().getNases());
		missedNASes.removeAll(maintenance.getHost().getNases());
		if (!missedNASes.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			sb.append("The following NASes are not configured on maintenance host: ");
			for (NASLocal nas : missedNASes) {
				sb.append(nas.getName()).append("; ");
			}
			issues.add(sb.toString());
		}

		return issues;
	}

	/**
	 * Only the id and the active flag are set here, because EJB 2.x lets relationship fields be
	 * assigned only from ejbPostCreate; the returned id is the new primary key.
	 */
	public Long ejbCreate(DomainHostLocal primary, DomainHostLocal maintenance, FarmLocal primaryFarm, FarmLocal maintenanceFarm) throws MaintenanceGroupCreateException {
		setId(IdFactory.getIdFor("MntGrp"));
		setActiveOnPrimary(true);
		return getId();
	}

	public void ejbPostCreate(DomainHostLocal primary, DomainHostLocal maintenance, FarmLocal primaryFarm, FarmLocal maintenanceFarm) throws MaintenanceGroupCreateException {
		// checkGroup runs before the relationships are assigned, as in update, so the uniqueness
		// finder cannot find this group itself. A failed check throws from post-create, and the
		// creating transaction must be rolled back for nothing to persist.
		try {
			checkGroup(primary, maintenance, true, true, primaryFarm, maintenanceFarm);
		} catch (MaintenanceGroupException ex) {
			throw new MaintenanceGroupCreateException("Cannot create maintenance group : " + ex.getMessage(), ex);
		}
		// Each telephony host is derived from its core host through getHost, so the two stay on
		// the same side.
		setPrimaryCoreHost(primary);
		setPrimaryTelephonyHost(primary.getHost());
		setPrimaryFarm(primaryFarm);
		setMaintenanceCoreHost(maintenance);
		setMaintenanceTelephonyHost(maintenance.getHost());
		setMaintenanceFarm(maintenanceFarm);
	}

	/**
	 * A host counts as new only when it differs from the one stored now, so unchanged hosts skip
	 * the uniqueness check that would find this group; keeping primary A and changing maintenance
	 * from B to C checks only C.
	 */
	public void update(DomainHostLocal primaryCore, DomainHostLocal maintenanceCore, FarmLocal primaryFarm, FarmLocal maintenanceFarm) throws MaintenanceGroupException {
		boolean newPr = !primaryCore.isIdentical(this.getPrimaryCoreHost());
		boolean newMt = !maintenanceCore.isIdentical(this.getMaintenanceCoreHost());
		checkGroup(primaryCore, maintenanceCore, newPr, newMt, primaryFarm, maintenanceFarm);
		setPrimaryCoreHost(primaryCore);
		setPrimaryTelephonyHost(primaryCore.getHost());
		setPrimaryFarm(primaryFarm);
		setMaintenanceCoreHost(maintenanceCore);
		setMaintenanceTelephonyHost(maintenanceCore.getHost());
		setMaintenanceFarm(maintenanceFarm);
	}
	
	/**
	 * Revalidates the stored state with both flags false, so uniqueness is never checked here,
	 * only farms, roles, NASes and register groups.
	 */
	public void check() throws MaintenanceGroupException {
		checkGroup(this.getPrimaryCoreHost(), this.getMaintenanceCoreHost(), false, false, this.getPrimaryFarm(), this.getMaintenanceFarm());
	}
	
	public void setEntityContext(EntityContext ctx) {
		this.context = ctx;
	}

	public void unsetEntityContext() throws EJBException, RemoteException {
		this.context = null;
	}

	public abstract Collection<?> ejbSelectSATSearch(String filter, Object[] params) throws FinderException;

	/**
	 * Home method that forwards the filter and parameters unchanged to the abstract select.
	 */
	public Collection<?> ejbHomeExecuteQL(String filter, Object[] params) throws FinderException {
		return ejbSelectSATSearch(filter, params);
	}

	public abstract MigrationBatchMaintenanceGroupLocal getLastActiveMigrationBatchMaintenanceGroup();

	public abstract void setLastActiveMigrationBatchMaintenanceGroup(MigrationBatchMaintenanceGroupLocal m);
}
