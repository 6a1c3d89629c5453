/*
 * Keeps one running H110 bus provider per configured bus id and matches that set to the board
 * configuration. The constructor-time callback and the management operation both run sync. sync
 * compares the bus ids from the assigned boards with the ids already held in the map, unregisters
 * the ones no longer configured, and registers and starts the missing ones through the service
 * manager. All public access to the map goes through synchronized methods, so lookups never see a
 * sync half done. Stopping the loader only logs; it does not touch the map or the running
 * services.
 */
package com.syratec.telecom.ac;

import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.VccServiceManager;
import com.syratec.service.annotations.VccService;
import com.syratec.telecom.TelecomUtils;
import com.syratec.telecom.ac.interfaces.H110BusProvider;
import com.syratec.telecom.interfaces.BoardCfgLocal;
import com.syratec.telecom.interfaces.TelecomException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;

/**
 * Service that is serving as factory for {@link H110BusProvider} and {@link H110Service}.
 *
 */
@VccService(
		name = H110ServiceLoaderService.SERVICE_NAME,
		roles = {"telephony"},
		dependsOn = {"EJB"}
)
@MBean(
		objectName = H110ServiceLoaderService.OBJECT_NAME,
		description = "Loads and starts multiple H110 (TdmBus) services."
		)
public class H110ServiceLoaderService {

	public static final String SERVICE_NAME = "H110ServiceLoader";
	public static final String OBJECT_NAME = "five9.inf:service=H110ServiceLoader";

	@Inject
	private Logger log;

	@Inject
	private VccServiceManager vccServiceManager;

	// Bus id to started H110Service; only sync adds or removes entries, and an entry is added only
	// after its service has started.
	private final HashMap<Integer, H110BusProvider> services = new HashMap<Integer, H110BusProvider>();

	@PostConstruct
	private void startService() throws TelecomException {

		log.info("Starting " + SERVICE_NAME + " service");
		try {
			// A failure here is logged and rethrown so construction fails; only TelecomException
			// or unchecked exceptions can reach the catch, which is what lets the plain rethrow
			// compile.
			sync();
		} catch (Exception e) {
			log.error("Error starting " + SERVICE_NAME + " start: " + e.getMessage(), e);
			throw e;
		}
		log.info(SERVICE_NAME + " started");
	}

	@PreDestroy
	private void stopService() {

		log.info("Stopping " + SERVICE_NAME);
		log.info(SERVICE_NAME + " stopped");
	}

	// Two set differences decide the work: configured {0} with nothing tracked deploys bus 0;
	// nothing configured with {0} tracked removes bus 0; {0} on both sides does nothing, so
	// repeated calls are idempotent.
	@MBeanOperation(description = "Starts/stops H110 services according to the number of bus_id in board_cfg (board number should be > 1)", impactType = MBeanOperation.ImpactType.ACTION)
	public synchronized String sync() throws TelecomException {
		log.debug("sync() called");
		String objectName = null;
		try {
			Collection<Integer> busIds = getBusIdList();
			HashSet<Integer> toDeploy = new HashSet<Integer>();
			// Every tracked bus starts out marked for removal; buses that are still configured
			// are dropped from it below and keep their running services.
			HashSet<Integer> toRemove = new HashSet<Integer>(services.keySet());

			// An empty list leaves toDeploy empty, so the loops below only remove services.
			if (busIds.isEmpty()) {
				log.warn("No need to use H110Service's");
			}
			else {
				toDeploy.addAll(busIds);
			}
			toRemove.removeAll(busIds);
			// Drops buses that already have a service so they are not registered and started
			// twice.
			toDeploy.removeAll(services.keySet());

			// remove services that not needed anymore
			for (Integer busId : toRemove) {
				String serviceName = H110Service.getServiceName(busId);
				objectName = H110Service.getObjectName(busId);
				log.info("Stopping " + serviceName + " (" + objectName + ")");
				// The entry leaves the map before unregistering, so an exception from
				// unregisterService still leaves the bus untracked, and the next sync will not try
				// it again.
				services.remove(busId);
				vccServiceManager.unregisterService(serviceName);
			}

			// create services that needed
			for (Integer busId : toDeploy) {
				String serviceName = H110Service.getServiceName(busId);
				objectName = H110Service.getObjectName(busId);
				log.info("Starting " + serviceName + " (" + objectName + ")");
				// Registration must come before startService, which looks the service up by the
				// same name; the result is cast to H110Service because that class was just
				// registered.
				vccServiceManager.registerService(serviceName, objectName, null, H110Service.class);
				H110Service h110 = (H110Service) vccServiceManager.startService(serviceName, null);
				services.put(busId, h110);
			}

			return "Operation completed successfully.";
		} catch (TelecomException e) {
			throw new TelecomException("Failed to obtain list of bus IDs: " + e.getMessage(), e);
		} catch (Exception e) {
			// objectName holds the last bus handled in either loop, or null if the failure came
			// before any loop.
			throw new TelecomException("Failed to create/destory H110Service " + objectName + ": " + e.getMessage(), e);
		}
	}

	// Returns the map's values view, which later syncs change; iterating it outside this lock is
	// not covered by the synchronization.
	public synchronized Collection<H110BusProvider> getH110Services() {

		return services.values();
	}

	// Yields either an empty list or the single id 0: boards in modes 0, 2 and 3 give [0], and
	// boards all in mode 0 give [], while the contains check keeps 0 from being added twice.
	private Collection<Integer> getBusIdList() throws TelecomException {
		try {
			Collection<BoardCfgLocal> boards = TelecomUtils.getAssignedBoards();

			Collection<Integer> busIds = new ArrayList<Integer>();

			// bus_id is not used: every board in a non-zero mode maps to bus 0
			for (BoardCfgLocal board : boards) {
				if (board.getMode() != 0 && !busIds.contains(0)) {
					busIds.add(0);
				}
			}

			log.info("host has " + (busIds.size()) + " buses configured");
			return busIds;
		} catch (Exception e) {
			throw new TelecomException(" Error configuring service: ", e);
		}
	}

	// The int is boxed for the lookup; before any sync, or for any bus but 0, nothing is found and
	// an exception is thrown rather than null returned.
	public synchronized H110BusProvider getH110ServiceForTdmBusId(int busId) throws TelecomException 
	{
		H110BusProvider h110 = services.get(busId);
		if(h110 == null) {
			log.warn("H110Service for " + busId + " bus has not been found");
			throw new TelecomException("no H110Service for bus " + busId);
		}
		return h110;
	}
}
