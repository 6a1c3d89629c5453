/*
 * Tracks which call sessions each agent has parked, and sends add and remove updates for those
 * calls to the supervisor messenger, but only for agents in the current subscription set. The two
 * maps and the subscription set are shared state. They are read and written only while the single
 * lock is held. Each public mutator builds its update list under the lock and sends it after
 * unlocking, so the messenger is never called while the lock is held.
 */
package com.syratec.cc.lu;

import com.syratec.cc.interfaces.MonitorType;
import com.syratec.cc.interfaces.ParkedCall;
import com.syratec.cc.interfaces.freedom.UpdatedValue;
import com.syratec.cc.interfaces.freedom.supervisor.FdmParkedCall;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.freedom.impl.VccSupervisorServiceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.jboss.logging.Logger;

public class LiveUpdateManager {
	private final CallCenterService ccs;

	private final Logger log = Logger.getLogger(LiveUpdateManager.class);
	/**
	 * An entry is created when the agent first parks a call and stays after removals, possibly
	 * empty.
	 */
	private final Map<Long, Set<String>> agentParkedLegs = new HashMap<>();
	private final Map<String, FdmParkedCall> parkedFdmCalls = new HashMap<>();
	private Set<Long> subscribedAgents = new HashSet<>();

	private ReentrantLock lock = new ReentrantLock();

	public LiveUpdateManager(CallCenterService ccs) {
		super();
		this.ccs = ccs;
	}

	/**
	 * Replaces the subscription with the given agents and sends, as additions, the calls already
	 * parked for agents missing from the previous set. Example: subscribed {1,2}, called with
	 * {2,3}: the subscription becomes {2,3}, only agent 3's parked calls are sent, and nothing is
	 * sent for the dropped agent 1. The caller's set is left holding only the newly added ids.
	 */
	public void subscribeToAgentParkedCalls(Set<Long> agents) {
		if (agents == null) {
			log.error(" Agents list is null");
			return;
		}
		List<UpdatedValue<FdmParkedCall>> update = new ArrayList<UpdatedValue<FdmParkedCall>>();
		try {
			lock.lock();

			// keep only agents that were not subscribed before; the full set becomes the new subscription
			Set<Long> newSet = new HashSet<Long>(agents);
			agents.removeAll(subscribedAgents);
			subscribedAgents = newSet;

			if (agents.isEmpty()) {
				log.debug("No new agent was subsribed for parked calls");
				return;
			}
			StringBuilder forLog = new StringBuilder("Agents added for parked calls monitoring:");
			agents.forEach(s -> {
				forLog.append(" " + s);
				update.addAll(addAgentForMonitoring(s));
			});
			log.debug(forLog);
		} finally {
			lock.unlock();
		}
		// An empty list means no newly subscribed agent had a parked call, so nothing is sent.
		if (!update.isEmpty()) {
			ccs.getFreedomSupervisorMessenger().parkedCallsUpdated(update);
		}
	}
	
	public void onParkedCallAdded(Long agentId, String callSessionId, Long activeLogLegSkillId, Long campaignId, String customer, long parkedTime) {
		if (callSessionId == null || callSessionId.isEmpty()) {
			log.error(" Call has NULL or empty callSessionId");
			return;
		}
		if (agentId == null) {
			log.error(" Call has NULL agentId");
			return;
		}
			
		List<UpdatedValue<FdmParkedCall>> update = new ArrayList<UpdatedValue<FdmParkedCall>>();
		try {
			lock.lock();
			
			Set<String> calls = agentParkedLegs.get(agentId);
			if (calls == null) {
				calls = new HashSet<String>();
				agentParkedLegs.put(agentId, calls);
			}
			// A duplicate session for the same agent is only logged, so the stored record is still
			// replaced and an addition is sent again.
			if (!calls.add(callSessionId)) {
				log.warn("Agent " + agentId + " already has parked call "+ callSessionId + ", rewriting");
			}
			FdmParkedCall fpc = new FdmParkedCall(agentId, callSessionId, activeLogLegSkillId, campaignId, customer,
					parkedTime);
			FdmParkedCall oldParkedCall = parkedFdmCalls.put(callSessionId, fpc);
			if (oldParkedCall != null) {
				log.warn("Call " + callSessionId + " already is parked with " + oldParkedCall);
			}

			if (subscribedAgents.contains(agentId)) {
				// An update with no old value and a new value marks an addition.
				update.add(new UpdatedValue<FdmParkedCall>(null, fpc));
			}
		} finally {
			lock.unlock();
		}
		if (!update.isEmpty()) {
			ccs.getFreedomSupervisorMessenger().parkedCallsUpdated(update);
		}
	}
	
	public void onParkedCallRemoved(Long agentId, String callSessionId) {
		if (agentId == null) {
			log.error("Parked call has agentId NULL, skipping");
			return;
		}

		if (callSessionId == null) {
			log.error("Parked call has no SessionId on unpark, skipping");
			return;
		}

		List<UpdatedValue<FdmParkedCall>> update = new ArrayList<UpdatedValue<FdmParkedCall>>();
		try {
			lock.lock();

			// With no session set for the agent, the method returns without dropping the session's
			// record or sending anything.
			if (agentParkedLegs.get(agentId) == null) {
				log.error("Parked call has no SessionId on unpark, skipping");
				return;
			}
			if (!agentParkedLegs.get(agentId).remove(callSessionId)) {
				log.warn(" Call " + callSessionId + " is abcent in monitored parked calls for agent " + agentId);
			}

			// Removal continues even when the agent's set lacked this session, provided a record
			// exists for it.
			FdmParkedCall fpc = parkedFdmCalls.remove(callSessionId);
			if (fpc == null) {
				log.error(" Call " + callSessionId + " has no parked call associated");
				return;
			}

			if (subscribedAgents.contains(agentId)) {
				// An old value with no new value marks a removal.
				update.add(new UpdatedValue<FdmParkedCall>(fpc, null));
			}
		} finally {
			lock.unlock();
		}
		if (!update.isEmpty()) {
			ccs.getFreedomSupervisorMessenger().parkedCallsUpdated(update);
		}
	}

	/**
	 * Builds new ParkedCall values from the stored records, so the returned list is detached from
	 * the maps. A null or unknown agent gives an empty list.
	 */
	public Collection<ParkedCall> getParkedCallsForAgent(Long agentId) {
		List<ParkedCall> parkedCalls = new ArrayList<>();
		try {
			lock.lock();
			if (agentId != null) {
				Set<String> calls = agentParkedLegs.get(agentId);
				if (calls != null) {
					calls.forEach(p -> {
						FdmParkedCall fpc = parkedFdmCalls.get(p);
						if (fpc != null) {
							parkedCalls.add(new ParkedCall(fpc.getCustomer(), fpc.getCampaignId(), fpc.getParkedSince(), fpc.getSkillId()));
						} else {
							log.error("Session " + p + " has FdmParkedCall null");
						}
					});
						
				}
			}

		} finally {
			lock.unlock();
		}

		return parkedCalls;
	}

	/**
	 * Takes no lock itself, so it relies on subscribeToAgentParkedCalls holding the lock while it
	 * reads both maps.
	 */
	private List<UpdatedValue<FdmParkedCall>> addAgentForMonitoring(Long agentId) {
		List<UpdatedValue<FdmParkedCall>> update = new ArrayList<UpdatedValue<FdmParkedCall>>();
		Set<String> parkedCalls = agentParkedLegs.get(agentId);
		if (parkedCalls != null) {
			parkedCalls.forEach(p -> update.add(new UpdatedValue<FdmParkedCall>(null, parkedFdmCalls.get(p))));
		}
		return update;
	}

	/**
	 * Touches none of the tracked state, so no lock is taken. The update goes to the supervisors
	 * the cache reports as permitted for the agent, and it is skipped when either id is null.
	 */
	public void sendAgentMonitoringUpdate(Long agentId, Long supervisorId, MonitorType type) {
		if (agentId != null && supervisorId != null) {
			ccs.getFreedomSupervisorMessenger().agentMonitoringStateUpdated(VccSupervisorServiceUtils.getSupervisorsWithPermittedAgent(ccs.getObjectsManager().getCache(), agentId), agentId,
					supervisorId, type);
		}
	}

}
