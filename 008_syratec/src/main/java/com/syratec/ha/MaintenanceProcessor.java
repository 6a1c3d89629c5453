/*
 * Reacts to maintenance switchovers of domains on this host. After
 * onMaintenanceSwitchoverServiceStarted registers it with the maintenance manager, it blocks
 * configuration sync on the primary between ready and completion. Each incoming domain is synced
 * from the database and answered ASYNC, and its id is held in m_domainsToAccept. The domain is
 * accepted only when a CORE service-instance ACTIVE notification for it arrives. A disabled
 * domain, a missing domain, a failed sync or any other resource type is answered SYNC instead.
 */
package com.syratec.ha;

import com.syratec.inf.HostRole;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.maintenance.ResourceMigrationMode;
import com.syratec.inf.maintenance.ResourcesInfo;
import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListenerHelper;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.inf.maintenance.resources.ResourceType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.FinderException;
import javax.management.Notification;
import javax.management.NotificationListener;

import org.jboss.logging.Logger;

class MaintenanceProcessor extends SwitchoverListenerHelper {

	public MaintenanceProcessor(HaManagerService haMgr) {
		m_haMgr = haMgr;

		// The filter passes only notifications for a CORE host role that reach the ACTIVE state.
		m_haMgr.addNotificationListener(
		    new SiSwitchoverStateChangeListener(),
		    new SiSwitchoverStateChangeNotificationFilter(
		        HostRole.CORE,
		        SwitchoverState.ACTIVE),
		    null);
	}

	@Override
	public void onReadyToSwitchover(SwitchoverContext ctx, ResourcesInfo rsp) {
		if (ctx.isPrimaryHost()) {
			// Only the primary side blocks sync; onSwitchoverCompleted clears the flag again.
			m_syncProhibited = true;
		}
	}

	@Override
	public void onSwitchoverCompleted(SwitchoverContext ctx) {
		log.debug("onSwitchoverCompleted ctx=" + ctx);
		m_syncProhibited = false;

		// A full sync with the database runs after every completed switchover, on both sides.
		m_haMgr.syncConfigurationWithDB();
	}

	public boolean isSyncProhibited() {
		return m_syncProhibited;
	}

	@Override
	public void onResourceMigrated(ResourceType type, Object id) {
		// nothing
	}

	@Override
	public ResourceMigrationMode onResourceMovedIn(ResourceType type, Object param) {
		log.debug("onResourceMovedIn type=" + type + " id=" + param);

		// Types are compared by value(); only DOMAIN resources are handled, and param must be a
		// Long domain id.
		if(type.value() == ResourceType.DOMAIN.value()) {
			try {
				DomainLocal domainLocal = LocalHomes.getDomainHome(false).findById((Long)param);
				if (!domainLocal.isEnabled()) {
					log.info("Domain with ID " + param + " is disabled in DB and will be not started on maintenance host");
					return ResourceMigrationMode.SYNC;
				}
			} catch (FinderException fe) {
				log.error("Problem at onResourceMovedIn: Unable to find domain by id " + param, fe);
				return ResourceMigrationMode.SYNC;
			}

			try {
				// A duplicate is logged but still synced; the id stays in the set once.
				if (!m_domainsToAccept.add((Long)param)) {
					log.error("Duplicate onResourceMovedIn for domain " + param);
				}
				m_haMgr.syncDomainWithDB((Long)param);
			} catch (Throwable e) {
				log.error("Problem at onResourceMovedIn for domain " + param, e);
				// The id is dropped so that a later ACTIVE notification does not accept a domain
				// that failed to sync.
				m_domainsToAccept.remove((Long)param);
				return ResourceMigrationMode.SYNC;
			}
		} else {
			log.error("bad resource type " + type);
			return ResourceMigrationMode.SYNC;
		}

		// ASYNC defers acceptance until the state-change listener sees the domain go ACTIVE.
		return ResourceMigrationMode.ASYNC;
	}

	@Override
	public void onResourceMovedOut(ResourceType type, Object id) {
	}

	/**
	 * Must run before any domain can move in, since the state-change listener calls acceptResource
	 * on m_maintenanceMgr.
	 */
	void onMaintenanceSwitchoverServiceStarted() {
		log.debug("MaintenanceSwitchover service is started, adding listeners");
		m_maintenanceMgr = MaintenanceUtils.getMaintenanceManager();
		log.debug("Got m_maintenanceMgr " + m_maintenanceMgr);
		m_maintenanceMgr.addSwitchoverListener(this);
		m_maintenanceMgr.addResourceListener(this, ResourceType.DOMAIN);
	}

	class SiSwitchoverStateChangeListener implements NotificationListener {
		@Override
		public void handleNotification(Notification notification, Object handback) {
			SiSwitchoverStateChangeNotificationData data = (SiSwitchoverStateChangeNotificationData) notification.getUserData();

			Long domainId = HaUtils.getDomainIdFromSiName(data.getServiceInstanceName());

			// remove returns true only for the first notification of a pending domain, so each
			// move-in is accepted at most once.
			if (m_domainsToAccept.remove(domainId))
				m_maintenanceMgr.acceptResource(ResourceType.DOMAIN, domainId);
		}
	}

	/**
	 * Volatile because listener callbacks set it on one thread while isSyncProhibited may be read
	 * on another.
	 */
	private volatile boolean m_syncProhibited = false;
	private Logger log = Logger.getLogger(this.getClass());

	protected final Set<Long> m_domainsToAccept = Collections.synchronizedSet(new HashSet<Long>());

	private HaManagerService m_haMgr;
	protected SwitchoverManager m_maintenanceMgr;
}
// vim: ts=2 ai
