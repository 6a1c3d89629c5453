/*
 * Static helpers that answer maintenance questions about the host this code runs on. Each takes
 * the current host or domain host id and calls a finder on the maintenance group local home. A
 * finder that throws is read as "no group in that role", so most methods turn exceptions into
 * true, false or null instead of propagating them. The manager getters fetch switchover and
 * remote-call objects from service registries.
 */
package com.syratec.inf.maintenance.ejb;

import com.syratec.binding.BindingProvider;
import com.syratec.ha.HaManagerService;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.MaintenanceGroupException;
import com.syratec.inf.interfaces.RuntimeInfException;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.inf.maintenance.RemoteCallsManager;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocal;
import com.syratec.inf.maintenance.jmx.MaintenanceSwitchoverService;
import com.syratec.service.VccServiceUtils;

import javax.ejb.FinderException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MaintenanceUtils {
	private static final Logger log = LoggerFactory.getLogger(MaintenanceUtils.class);

	private MaintenanceUtils() {
	}

	/**
	 * True only when both primary tests fail, i.e. this host was found both as a maintenance core
	 * and as a maintenance telephony host; a host in no group counts as primary, so this returns
	 * false for it.
	 */
	public static boolean isCurrentHostMaintenance() {
		return !isCurrentHostPrimary();
	}

    /**
     * True when this host is found as a maintenance telephony host or its domain host as a
     * maintenance core; any exception, including a failed id lookup, moves on to the next test or
     * gives false. Unlike isCurrentHostMaintenance, one match is enough.
     */
    public static boolean isCurrentHostInMaintenanceMode()
    {
        try
        {
            final Long id = EJBUtils.getThisHost(false).getId();
            LocalHomes.getMaintenanceGroupHome(false).findByMaintenanceTelephony(id);
            return true;
        }
        catch (Exception e)
        {
        	try
        	{
        		final Long dhID = EJBUtils.getThisDomainHost(false).getId();
        		LocalHomes.getMaintenanceGroupHome(false).findByMaintenanceCore(dhID);
        		return true;
        	}
        	catch (Exception e1)
        	{
        		return false;
        	}
        }
    }    
    
	/**
	 * The exceptions of the HA manager lookup propagate, unlike in the no-argument version below.
	 */
	public static SwitchoverManager getMaintenanceManager(Long domainId) throws RuntimeInfException {
		final HaManagerService ham = ServiceUtil.getHaManagerService();
		return ham.getSwitchoverManager(domainId); 
	}

	/**
	 * Any lookup or cast failure is wrapped in a RuntimeException.
	 */
	public static SwitchoverManager getMaintenanceManager() {
		try {
			final BindingProvider provider = (BindingProvider) VccServiceUtils.getService("Binding");
			return (SwitchoverManager)provider.lookup("MaintenanceSwitchoverManager");
		} catch (Exception e) {
			throw new RuntimeException("Unable to find Switchover Manager", e);
		}
	}

	/**
	 * Any exception gives true, so a host in no group, or one whose lookup fails, is reported as
	 * primary core.
	 */
	public static boolean isCurrentHostPrimaryCore() {
		try {
			final Long thisDHId = EJBUtils.getThisDomainHost(false).getId();
			LocalHomes.getMaintenanceGroupHome(false).findByMaintenanceCore(thisDHId);
			return false;
		} catch (Exception e) {
			return true;
		}
	}
    
	public static boolean isCurrentHostPrimaryTS() {
		try {
			final Long thisId = EJBUtils.getThisHost(false).getId();
			LocalHomes.getMaintenanceGroupHome(false).findByMaintenanceTelephony(thisId);
			return false;
		} catch (Exception e) {
			return true;
		}
	}
    
	public static boolean isCurrentHostPrimary() {
		return isCurrentHostPrimaryCore() || isCurrentHostPrimaryTS();
	}
    	
	/**
	 * The id lookup sits outside the try blocks, so its failure propagates; the same id is passed
	 * to both finders, and the first one that succeeds gives true.
	 */
	public static boolean isCurrentHostMaintenable() {
		final Long thisId = EJBUtils.getThisHostEx(false).getId(); 
		try {
			LocalHomes.getMaintenanceGroupHome(false).findByPrimaryCoreHost(thisId);
			return true;
		} catch (Exception e) {
			// ignore/stub, just investigate the next case
		}
		try {
			LocalHomes.getMaintenanceGroupHome(false).findByPrimaryTelephony(thisId);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
    
	/**
	 * Only a FinderException from the core lookup falls through to the telephony lookup; any other
	 * exception, including one from the second finder, gives false.
	 */
	public static boolean isMaintenanceConfiguredForCurrentHost() {
		try {
			try {
				LocalHomes.getMaintenanceGroupHome(false).findByCoreHost(EJBUtils.getThisDomainHost(false).getId());
				return true;
			} catch (FinderException e) {
				LocalHomes.getMaintenanceGroupHome(false).findByTelephonyHost(EJBUtils.getThisHost(false).getId());
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the other core host of this domain host's group: the maintenance one when this is
	 * primary, otherwise the primary one; null when no group is found or anything fails.
	 */
	public static DomainHostLocal getPeerCoreHost() {
		try {
			DomainHostLocal thisDH = EJBUtils.getThisDomainHost(false);
			MaintenanceGroupLocal maintGrp = LocalHomes.getMaintenanceGroupHome(false).findByCoreHost(thisDH.getId());
			if (maintGrp.getPrimaryCoreHost().isIdentical(thisDH)) {
				return maintGrp.getMaintenanceCoreHost();
			}
			return maintGrp.getPrimaryCoreHost();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The side is chosen by whether this host is the host behind the primary core host; if so the
	 * maintenance telephony host is returned, otherwise the primary one, and null on any failure.
	 */
	public static HostLocal getPeerTelephonyHost() {
		try {
			HostLocal thisH = EJBUtils.getThisHost(false);
			MaintenanceGroupLocal maintGrp = LocalHomes.getMaintenanceGroupHome(false).findByTelephonyHost(thisH.getId());
			if (maintGrp.getPrimaryCoreHost().getHost().isIdentical(thisH)) {
				return maintGrp.getMaintenanceTelephonyHost();
			}
			return maintGrp.getPrimaryTelephonyHost();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the telephony host from the same side of this core host's group, found in the same
	 * way as getPeerCoreHost.
	 */
	public static HostLocal getMyTelephonyHost() {
		try {
			DomainHostLocal thisDH = EJBUtils.getThisDomainHost(false);
			MaintenanceGroupLocal maintGrp = LocalHomes.getMaintenanceGroupHome(false).findByCoreHost(thisDH.getId());
			if (maintGrp.getPrimaryCoreHost().isIdentical(thisDH)) {
				return maintGrp.getPrimaryTelephonyHost();
			}
			return maintGrp.getMaintenanceTelephonyHost();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Finds the group where the given host is the maintenance telephony host, or else where its
	 * domain host is the maintenance core; the primary keys are cast to Long, and null is returned
	 * when neither is found.
	 */
	public static MaintenanceGroupLocal getMaintenanceGroupByHost(HostLocal hostLocal) {
		try {
			return LocalHomes.getMaintenanceGroupHome(false).findByMaintenanceTelephony((Long)hostLocal.getPrimaryKey());
		} catch (Exception e) {
			try {
				return LocalHomes.getMaintenanceGroupHome(false).findByMaintenanceCore((Long)(hostLocal.getDomainHost().getPrimaryKey()));
			} catch (Exception e1) {
				return null;
			}
		}
	}

	/**
	 * A validation failure is rethrown unchanged so the caller keeps its issue list; finder and
	 * lookup failures are wrapped as InfException.
	 */
	public static void checkThisHost() throws InfException, MaintenanceGroupException {
		try {
			LocalHomes.getMaintenanceGroupHome(false).findByCoreHost(EJBUtils.getThisDomainHost(false).getId()).check();
		} catch (MaintenanceGroupException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new InfException("bad group", ex);
		}
	}

	/**
	 * Returns null after logging the error if the service lookup or cast fails.
	 */
	public static RemoteCallsManager getRemoteCallsManager() {
		try {
			final MaintenanceSwitchoverService service = (MaintenanceSwitchoverService) VccServiceUtils.getService("MaintenanceSwitchover");
			return service.getRemoteCallsManager();
		} catch (Exception e) {
            log.error("getRemoteCallsManager", e);
            return null;
		}
	}
}
