/*
 * Manages the time slots, bridges and bus state of one H110 TDM bus, and exposes them as an MBean.
 * At construction it registers a switchover listener. Unless this host is in maintenance mode, it
 * also gets a grouped id storage shared through the switchover manager, and falls back to a local
 * one if that fails. Each registered board client is given its own block of 2047 ids tagged with
 * its client name. getTimeSlot allocates from that block and releaseTimeSlot hands an id back. A
 * ReentrantLock guards storage access and bus-state changes, while the bridges map uses its own
 * monitor.
 */
package com.syratec.telecom.ac;

import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListener;
import com.syratec.inf.maintenance.SwitchoverListenerHelper;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.inf.maintenance.pool.GroupedIdStorage;
import com.syratec.inf.maintenance.pool.GroupedIdStorageImpl;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;
import com.syratec.service.annotations.VccServiceName;
import com.syratec.telecom.TimeSlot;
import com.syratec.telecom.ac.interfaces.H110BusProvider;
import com.syratec.telecom.interfaces.TelecomException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Factory for getting allocated H110 bus resources
 */
@VccService
@MBean(description = "H110 Service")
public class H110Service
	implements H110BusProvider {
	private static final String RCSID = "$Id: //mainstream/mainframe/zion/source/java/com/syratec/telecom/H110Service.java#1 $";

	@Inject
	private Logger log;

	@Inject @VccServiceName
	private String serviceName;
	
	/**
	 * Example: bus 1 gives "H110_1".
	 */
	public static String getServiceName( int busId) {
		return "H110_"+busId;
	}

	public static String getObjectName( int busId) {
		return "five9.telecom:service=H110,H110Bus="+busId;
	}
	
	/**
	 * Two board blocks of 2047 fill the 4094 slots: board 0 holds ids 0–2046 and board 1 holds ids
	 * 2047–4093.
	 */
	private static final int totalTimeSlots = 4094;
	// we are saving half of time slots for each board
	private static final int timeSlotPerBoard = 2047;
	
	// Time slot ID storage
	private GroupedIdStorage<String> timeSlotId = null;
	private final Lock lock = new ReentrantLock();

	/**
	 * Set to the negation of the switchover context's maintenance-host flag. While it is true,
	 * registering and unregistering clients leave the storage untouched.
	 */
	final AtomicBoolean isMaintenance = new AtomicBoolean();
	/**
	 * Becomes true only when the shared storage is registered. The local fallback leaves it false,
	 * so a later maintenance-host connect tries again.
	 */
	boolean startedOK = false;


	private final SwitchoverListener maintenanceListener =
		new SwitchoverListenerHelper() {
			@Override
			public void onSwitchoverStarted(SwitchoverContext ctx) {
				try {
					// The control mode logged below follows connectMode: MAINTENANCE when this
					// host is not the maintenance host.
					boolean connectMode = !ctx.isMaintenanceHost();
					isMaintenance.set(connectMode);

					log.info("Service was switched in " + (connectMode ? "MAINTENANCE" : "PRIMARY") + " control mode");

				}
				catch(Exception e) {
					log.error("exception setting service maintenance state", e);
				}
			}

			@Override
			public boolean onMaintenanceHostConnected(SwitchoverContext ctx) {
				try {
					// Storage is initialized here only on the maintenance host, and only while
					// shared storage is not yet in place. The return value tells the caller
					// whether it now is.
					if(ctx.isMaintenanceHost() && !startedOK) {
						initDistributedComponents();
					}
					return startedOK;
				}
				catch(Exception e) {
					log.error("exception setting service maintenance state", e);
					return false;
				}
			}
		};

	/**
	 * Startup errors are only logged, so the service can come up with timeSlotId still null.
	 */
	@PostConstruct
	private void initializeService() {
		try {
			this.initService();
		}
		catch(Exception ex) {
			log.error("Error starting H110 Service: ", ex);
		}
	}
	
	private void initService() throws Exception {
		log.debug("Starting TDM Bus "+this.serviceName);

		try {
			MaintenanceUtils.getMaintenanceManager().addSwitchoverListener(maintenanceListener);
		}
		catch(Exception e) {
			// A failed listener registration is logged, and startup carries on with the storage
			// setup below.
			log.error("Error setting maintenance end listener");
		}

		// In maintenance mode timeSlotId stays null until the switchover listener starts it, so
		// the MBean getters will throw.
		if (!MaintenanceUtils.isCurrentHostInMaintenanceMode()) {
			initDistributedComponents();
		}
		else {
			log.info(new StringBuilder().append(" skipping ").append(this.serviceName).append(" init with ")
				.append(totalTimeSlots).append(" timeslots due to maintenance mode").toString());
			isMaintenance.set(true);
		}
	}

	/**
	 * Registers the shared storage under serviceName + "_TimeSlots". On any exception it uses a
	 * local storage instead and leaves startedOK false.
	 */
	void initDistributedComponents() {
		String distNameBase = this.serviceName;

		try {
			SwitchoverManager mm = MaintenanceUtils.getMaintenanceManager();

			timeSlotId =
				mm.registerSharedService(new GroupedIdStorageImpl<String>(), GroupedIdStorage.class, distNameBase + "_TimeSlots");

			startedOK = true;
			log.info(new StringBuilder().append(" initializing ").append(this.serviceName).append(" with ")
				.append(totalTimeSlots).append(" timeslots").toString());
			return;
		}
		catch(Exception e) {
			log.warn(" Problem getting Maintenance Manager:", e);

			timeSlotId = new GroupedIdStorageImpl<>();
			log.warn(" ATTENTION!!! using local "+this.serviceName+" resources");
		}
	}

	@PreDestroy
	protected void destroyMBean() {}

	private final Map<Bridge, Bridge> bridges = new HashMap<>();

	//
	// Bus status section
	//

	private TdmBus.TdmBusState busState = TdmBus.TdmBusState.FAILED;
	@MBeanAttribute(description = "H110 Bus State")
	public String getH110BusState() {
		TdmBus.TdmBusState state = this.getTdmBusState();
		return state.toString();
	}
	
	@MBeanAttribute(description = "H110 clients")
	public int getH110ClientsNumber() {
		return timeSlotId.tagsNumber();
	}

	@MBeanAttribute(description = "TimeSlots allocated")
	public int getAllocatedTimeSlotsNumber() {
		return timeSlotId.inUseSize();
	}
	
	@MBeanOperation(description = "Show H110 utilization", impactType = MBeanOperation.ImpactType.INFO)
	public String showH110Utilization() {
		StringBuffer sb = new StringBuffer();
		sb.append("H110 bus: \n\n");
		
		// The total printed is the fixed 4094, not a count read from the storage.
		sb.append("TimeSlots: free/allocated/all - "+
			timeSlotId.availableSize() + "/" + timeSlotId.inUseSize() + "/" + totalTimeSlots + "\n\n");
		
		sb.append("Clients info: (free/used/all)\n");
		try {
			lock.lock();
			for(String key:timeSlotId.tags()) {
				int available = timeSlotId.availableSize(key);
				int used = timeSlotId.inUseSize(key);
				// The per-client total is free plus used for that tag.
				sb.append("Group: " + key + " : " + available + "/" + used + "/" + (available + used) + "\n");
			}
		}
		finally {
			lock.unlock();
		}
		return sb.toString();
	}
	
	
	@Override
	public TdmBus.TdmBusState getTdmBusState() {
		return this.busState;
	}

	@Override
	public void updateTdmBusState(TdmBus.TdmBusState state) {
		lock.lock();
		try {
			if(state == TdmBus.TdmBusState.FAILED) {
				this.busState = TdmBus.TdmBusState.FAILED;
			}

			if(this.busState == TdmBus.TdmBusState.FAILED && state == TdmBus.TdmBusState.INIT) {
				this.busState = TdmBus.TdmBusState.INIT;
			}
			else if(this.busState == TdmBus.TdmBusState.INIT && state == TdmBus.TdmBusState.SYNCHRONIZED) {
				this.busState = TdmBus.TdmBusState.SYNCHRONIZED;
			}
		}
		finally {
			lock.unlock();
		}
		log.info("TdmBusState is " + ((this.busState == state) ? "" : "not ") + "set to <" + state + ">");
	}

	/**
	 * Keys and values are the same object, so a lookup returns the stored instance equal to key. A
	 * null key returns null.
	 */
	public Bridge getBridge(Bridge key) {
		if(key == null) {
			return null;
		}
		Bridge bridge;
		synchronized(this.bridges) {
			bridge = this.bridges.get(key);
		}
		return bridge;
	}

	public void putBridge(Bridge bridge) {
		if(bridge != null) {
			synchronized(this.bridges) {
				this.bridges.put(bridge, bridge);
			}
		}
	}

	public Bridge removeBridge(Bridge bridge) {
		if(bridge != null) {
			synchronized(this.bridges) {
				return this.bridges.remove(bridge);
			}
		}
		return null;
	}

	/**
	 * Allocates an id from the client's group under the lock. Returns null when the storage gives
	 * no id or any exception occurs, and logs the error.
	 */
	public TimeSlot getTimeSlot(String client) {
		TimeSlot ts = null;
		try {
			lock.lock();
			Long id = timeSlotId.allocate(client).getValue();
			if(id != null) {
				log.debug("retrieving tsId=" + id + " for " + client);
				ts = new TimeSlot(id.intValue());
			}
			else {
				log.error("no ID received from storage for " + client);
			}
		}
		catch(Exception e) {
			log.error("getTimeSlot() error: ", e);
		}
		finally {
			lock.unlock();
		}
		return ts;
	}

	public void releaseTimeSlot(TimeSlot timeslot, String client) {
		if(log.isDebugEnabled()) {
			log.debug("Attempting to release time slot " + timeslot);
		}
		try {
			lock.lock();
			if(this.timeSlotId.release(client, new Long(timeslot.getTimeSlotNumber()))) {
				log.error("error releasing " + timeslot + " on " + client);
			}
			else {
				log.debug("releasing " + timeslot + " on " + client);
				timeslot = null;
			}
		}
		catch(Exception e) {
			log.error("Error releasing timeslot for "
				+ client, e);
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Returns 0 when the storage has not been created yet or the call throws.
	 */
	public int getNumAvailableTimeSlots() {
		try {
			lock.lock();
			if (this.timeSlotId == null) {
				return 0;
			}
			return this.timeSlotId.availableSize();
		}
		catch(Exception e) {
			log.error("Exception getting freeTimeSlots size, possibly has not been "
				+ "not connected yet", e);
			return 0;
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Same as the method above but for one client's group, and it does not take the lock.
	 */
	public int getNumberAvailableTimeSlots(String client) {
		try {
			if (this.timeSlotId == null) {
				return 0;
			}
			return this.timeSlotId.availableSize(client);
		}
		catch(Exception e) {
			log.error("Exception getting getNumberAvailableTimeSlots(client), "
				+ "possibly has not been not connected yet", e);
			return 0;
		}

	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(32);
		int avail = 0;
		try {
			avail = getNumAvailableTimeSlots();
		}
		catch (Exception e) {
		}
		// Derived from the free count, so with no storage yet avail is 0 and all 4094 slots are
		// shown as in use.
		int inUse = totalTimeSlots - avail;
		sb.append(this.serviceName);
		sb.append("{");
		sb.append(avail);
		sb.append("/");
		sb.append(totalTimeSlots);
		sb.append(" timeslots, ");
		sb.append(inUse);
		sb.append(" in use");
		sb.append("}");

		return sb.toString();
	}

	/**
	 * A null board throws TelecomException. A tag that is already registered is left as it is.
	 * Otherwise, unless in maintenance, the board's whole block is added; for example board id 1
	 * adds ids 2047 to 4093.
	 */
	public void registerH110Client(ACBoard board)
		throws TelecomException {
		if(board == null) {
			throw new TelecomException("Error registering NULL H110 client");
		}
		String tag = board.getH110ClientName();
		try {
			lock.lock();
			if(timeSlotId != null && timeSlotId.tags().contains(tag)) {
				log.info(" H110 client "+tag+" is already registered");

			}
			else if(!isMaintenance.get()) {
				for (int i = board.getBoardId() * timeSlotPerBoard;
					 i < (board.getBoardId() * timeSlotPerBoard) + timeSlotPerBoard; i++) {
					timeSlotId.add(tag, Long.valueOf(i));
				}
			}
		}
		finally {
			lock.unlock();
		}
		log.info(tag+" Client is registered in H110Service, "+getNumberAvailableTimeSlots(tag)+", reserved");
	}

	public void unregisterH110Client(ACBoard board)
		throws TelecomException {
		if(board == null) {
			throw new TelecomException("Error registering H110 client with name NULL");
		}
		String tag = board.getH110ClientName();
		
		// In maintenance mode nothing is released and nothing is logged.
		if(!isMaintenance.get()) {
			try {
				lock.lock();
				if(timeSlotId.tags().contains(tag)) {
					for (int i = board.getBoardId() * timeSlotPerBoard;
						 		i < (board.getBoardId() * timeSlotPerBoard) + timeSlotPerBoard; i++) {
						// Each id is released before it is removed from the client's group.
						timeSlotId.release(tag, Long.valueOf(i));
						timeSlotId.remove(tag, Long.valueOf(i));
					}
				}
				else {
					log.warn(" H110 client "+tag+" is not registered");
				}
			}
			catch(Exception e) {
				log.warn("error unregistering client: "+e.getMessage());
			}
			finally {
				lock.unlock();
			}
			log.info(tag + " Client is unregistered in H110Service");
		}
	}

}
