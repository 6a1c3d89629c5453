/*
 * Starts the VCC services on a background thread and exposes this object as an MBean that reports
 * status and offers a pin-checked stop. start() must come before stop(): it creates the thread
 * factory that startServices needs and registers the MBean whose name stop() later unregisters.
 * showStatus reads the host's roles in a transaction, gathers the services for those roles plus
 * the services that have no role, lists each service's status, adds deployed domains on core
 * hosts, and folds all service statuses into one overall status.
 */
package com.syratec.lifecycle;

import com.syratec.cc.spi.DomainState;
import com.syratec.cc.spi.DomainStateInfo;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.inf.domain.DomainHostServiceMBean;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.HostRoleLocal;
import com.syratec.jmx.dynamic.DynamicMBeanAPI;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.VccServiceManager;
import com.syratec.service.VccServiceStatus;
import com.syratec.service.VccServiceUtils;
import com.syratec.util.CollectionDecorator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeSet;

import javax.inject.Inject;
import javax.management.ObjectName;

import org.jboss.logging.Logger;

/**
 * VccLifecycle is the system service responsible for start-up of the VCC subsystem.
 * It triggers the start of all VCC services on this host in a separate thread and
 * registers itself as an MBean offering status and stop operations.
 */
@MBean(objectName = "five9:service=VccLifecycle")
public class VccLifecycle {

	public static final String OBJECT_NAME = "five9:service=VccLifecycle";

	@Inject
	private Logger log;

	@Inject
	private VccServiceManager vccServiceManager;

	/**
	 * Set by start(); reset to null only after a successful unregister.
	 */
	private ObjectName objectName = null;
	private F9ThreadFactory threadFactory = null;

	/**
	 * The MBean is registered before services start, so status can be queried during startup;
	 * start() returns without waiting for the services to finish starting.
	 */
	public void start() throws Exception {
		log.info("Starting");
		threadFactory = F9ThreadFactoryFactory.newThreadFactory("VccLifecycle", "MainThread", VccLifecycle.class.getClassLoader());
		objectName = DynamicMBeanAPI.get().registerMBean(this, null);
		startServices();
		log.info("Started");
	}

	public void stop() {
		log.info("Stopping");
		// Services are stopped on the calling thread before the MBean is removed; a failed
		// unregister keeps objectName and is logged without the exception.
		stopServices();
		try {
			DynamicMBeanAPI.get().unregisterMBean(objectName);
			objectName = null;
		} catch (Exception e) {
			log.warn("Exception when unregisting mbean " + objectName);
		}
		log.info("Stopped");
	}

	/**
	 * Always returns true; a failure in the background thread is only logged and never reaches
	 * start().
	 */
	private boolean startServices() {
		log.info("Starting VCC services...");
		threadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				try {
					vccServiceManager.startServices();
				} catch (Exception e) {
					log.error("Exception when starting VCC services", e);
				}
			}
		}).start();
		return true;
	}

	@MBeanOperation(description = "Stop all services (pin =  1234)", impactType = MBeanOperation.ImpactType.ACTION)
	public void stopServices(String pin) {
		if ("1234".equals(pin)) {
			stopServices();
		}
	}

	/**
	 * Errors are logged, not thrown, so stop() still goes on to unregister the MBean.
	 */
	private void stopServices() {
		log.info("Stopping VCC services...");
		try {
			vccServiceManager.stopServices();
			log.info("All services have been successfully stopped");
		} catch (Exception e) {
			log.error("Exception when stopping VCC services", e);
		}
	}

	/**
	 * Snapshot of one deployed domain, taken when it is built; state stays UNDEPLOYED unless the
	 * DomainHost service reports another one.
	 */
	private static class DomainInfo implements Comparable<DomainInfo> {
		private final long id;
		private final String name;
		private final boolean isPCO;
		private final boolean disabled;
		private DomainState state = DomainState.UNDEPLOYED;

		public DomainInfo(DomainLocal domainLocal) {
			this.id = domainLocal.getId();
			this.name = domainLocal.getName();
			this.isPCO = domainLocal.isPCODomain();
			this.disabled = !domainLocal.isEnabled();
		}

		public void setState(DomainState state) {
			this.state = state;
		}

		@Override
		public String toString() {
			// An UNDEPLOYED domain that is disabled prints DISABLED instead of its state.
			return "Domain[ID:" + id + ", Name:\"" + name + "\", PCO:" + isPCO + ", Disabled:" + disabled + "]: "
					+ (state == DomainState.UNDEPLOYED ? (disabled ? "DISABLED" : state) : state);
		}

		@Override
		public int compareTo(DomainInfo o) {
			// Orders by name; String.valueOf turns a null name into "null", so comparing never
			// throws.
			return String.valueOf(name).compareTo(String.valueOf(o.name));
		}
	}

	@MBeanOperation(description = "Get current status", impactType = MBeanOperation.ImpactType.INFO)
	public String showStatus() {
		String hostname;
		Set<String> myHostRoles = new TreeSet<>();
		// commit runs only on success, but end runs in finally in every case; an error while
		// reading the host propagates out of showStatus.
		Transaction tx = TransactionUtils.beginJoinableTransaction();
		try {
			HostLocal hostLocal = EJBUtils.getThisHostEx(false);
			hostname = hostLocal.getName();
			Collection<HostRoleLocal> roles = CollectionDecorator.genericsCast(hostLocal.getRoles());
			for (HostRoleLocal role : roles) {
				myHostRoles.add(role.getName());
			}
			tx.commit();
		} finally {
			tx.end();
		}

		Set<String> myServices = new TreeSet<>();
		for (String role : myHostRoles) {
			myServices.addAll(vccServiceManager.getServicesForRole(role));
		}
		// The null role adds the services not tied to any role; the TreeSet removes duplicates and
		// sorts the names.
		myServices.addAll(vccServiceManager.getServicesForRole(null));

		StringBuilder out = new StringBuilder(1024);
		out.append("Host: ").append(hostname).append('\n');
		out.append("Roles: ").append(myHostRoles).append('\n');
		out.append("Services: {\n");

		/* Calculate total status */
		boolean allStarted = true, allStopped = true, starting = false, stopping = false, failed = false;
		for (String service : myServices) {
			VccServiceStatus status = vccServiceManager.getStatus(service);
			out.append("    ").append(service).append(": ").append(status).append('\n');
			// Any service not STARTED clears allStarted, and any service not STOPPED clears
			// allStopped, so a mix of STARTED and STOPPED leaves both false.
			if (status != VccServiceStatus.STARTED) {
				allStarted = false;
				if (status != VccServiceStatus.STOPPED) {
					allStopped = false;
					// STOPPING and both FAIL states override a STARTING seen earlier;
					// FAIL_STOPPING sets stopping and then falls through to also set failed.
					switch(status) {
					case STARTING:
						starting = true;
						break;
					case STOPPING:
						starting = false;
						stopping = true;
						break;
					case FAIL_STOPPING:
						stopping = true;
						/* no break */ 
						//$FALL-THROUGH$
					case FAIL_STOPPED:
						starting = false;
						failed = true;
						break;
					default:
					}
				}
			} else {
				allStopped = false;
			}
		}
		out.append("}\n");

		// Domains are listed only on hosts with the core role whose EJB service is STARTED.
		if (myHostRoles.contains("core")
				&& vccServiceManager.getStatus("EJB") == VccServiceStatus.STARTED) {
			out.append("Domains: {\n");
			// Keyed by domain id so that the states returned by the service can be matched back;
			// ids that are not in the map are ignored.
			Map<Long, DomainInfo> domains = new HashMap<>();
			tx = TransactionUtils.beginJoinableTransaction();
			try {
				DomainHostLocal dhLocal = EJBUtils.getThisDomainHost(false);
				// The HA status bean is always removed in finally, even when listing domains
				// fails.
				HAStatusLocal haStatus = LocalHomes.getHAStatusHome().create();
				try {
					Collection<DomainLocal> domainLocals = haStatus.getDeployedDomains(dhLocal);
					for (DomainLocal domainLocal : domainLocals) {
						domains.put(domainLocal.getId(), new DomainInfo(domainLocal));
					}
				} finally {
					haStatus.remove();
				}
				try {
					DomainHostServiceMBean service = (DomainHostServiceMBean) VccServiceUtils.getService("DomainHost");
					for (DomainStateInfo state : service.getDomainsState(domains.keySet())) {
						DomainInfo di = domains.get(state.getDomainId());
						if (di != null) {
							di.setState(state.getState());
						}
					}
					for (DomainInfo di : new PriorityQueue<>(domains.values())) {
						out.append("    ").append(di).append("\n");
					}
				} catch (Exception e) {
					if (log.isTraceEnabled()) {
						log.trace("Exception when getting states for domains " + domains, e);
					}
					out.append("    Not available yet, try again later\n");
				}
				tx.commit();
			} catch (Exception e) {
				log.error("Exception when getting list of domains for current domain host", e);
				out.append("  Unexpected exception (see logs for stack trace): " + e).append("\n");
			} finally {
				tx.end();
			}
			out.append("}\n");
		}
		// For example, STARTED plus FAIL_STOPPED gives FAIL_STOPPED; STARTED plus STOPPED, with no
		// failure or stopping, falls through to STARTING.
		VccServiceStatus overallStatus;
		if (allStarted) {
			overallStatus = VccServiceStatus.STARTED;
		} else if (allStopped) {
			overallStatus = VccServiceStatus.STOPPED;
		} else if (failed) {
			overallStatus = stopping ? VccServiceStatus.FAIL_STOPPING : VccServiceStatus.FAIL_STOPPED;
		} else {
			overallStatus = stopping ? VccServiceStatus.STOPPING : VccServiceStatus.STARTING;
		}

		out.append("Overall status: ").append(overallStatus).append('\n');
		return out.toString();
	}

	@MBeanOperation(description = "Show service manager status", impactType = MBeanOperation.ImpactType.INFO)
	public String showServiceManagerStatus() {
		StringBuilder out = new StringBuilder(4096);
		// The service manager writes its own status dump into the buffer.
		vccServiceManager.dumpStatus(out);
		return out.toString();
	}

}
