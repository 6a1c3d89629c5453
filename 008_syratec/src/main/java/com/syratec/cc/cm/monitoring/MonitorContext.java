/*
 * Tracks which supervisor stations are monitoring one agent's station and in what mode, and keeps
 * the telephony conference and the agent's call in step with that set. MonitorManager obtains one
 * context per agent and passes requests to monitorReq, which validates them and then adds or
 * removes a supervisor. Call events (onAgentAcceptCall, onCallFinished, onAgentLogout) move every
 * listed supervisor between a real and a FAKE mode. The synchronized methods guard the shared
 * monitors map, and the context calls back into the manager to publish state and to drop its index
 * entries when a supervisor leaves.
 */
package com.syratec.cc.cm.monitoring;

import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CannotLockCallSessionException;
import com.syratec.cc.interfaces.MonitorAgentException;
import com.syratec.cc.interfaces.MonitorType;
import com.syratec.inf.station.Station;
import com.syratec.telecom.ConferenceChannel;
import com.syratec.util.FlagsUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.jboss.logging.Logger;

public class MonitorContext {
	
	/**
	 * Immutable pair of a mode and whether the supervisor may keep listening while the agent has
	 * no call; map entries are replaced, never mutated.
	 */
	private static class Monitor {
		final MonitorType type;		
		final boolean idleAgentAllowed;
	
		public Monitor(MonitorType type, boolean idleAgentAllowed) {		
			this.type = type;
			this.idleAgentAllowed = idleAgentAllowed;
		}

		
		public String toString() {
			return "{" + type + "," + idleAgentAllowed + "}";
		}
	}
	
	private Logger log = null;
	
	MonitorManager monitorMgr;		
	final Long agentId;
	final Station station;	
	final boolean playTone;
	/**
	 * Maps each supervisor station to its current mode. Its size decides whether the tone plays,
	 * and its emptiness tells the manager whether the agent is still monitored.
	 */
	Map<Station, Monitor> monitors = new HashMap<Station, Monitor>();	
		
	/**
	 * BARGE_IN gets the regular role, SILENCE the silent role and WHISPERING the coach role; FAKE,
	 * OFF and any other mode get null.
	 */
	private static ConferenceChannel.ConfereeRole getRoleForMonitor(MonitorType type) {
		switch (type) {
		case BARGE_IN:
			return ConferenceChannel.ConfereeRole.REGULAR_ROLE;		
		case FAKE:
		case OFF:
			return null;			
		case SILENCE:
			return ConferenceChannel.ConfereeRole.SILENT_ROLE;
		case WHISPERING:
			return ConferenceChannel.ConfereeRole.COACH_ROLE;
		default:
			return null;
		}
	}

	/**
	 * Only switches the conference role; it neither joins nor splits calls, so the supervisor must
	 * already be joined.
	 */
	public void changeMonitor(Station svisor, MonitorType type) {
		svisor.setStationRole(getRoleForMonitor(type));
	}
			
   public synchronized void onCallFinished() {
		log.info("onCallFinished " + this);		
		for (Map.Entry<Station, Monitor> entry : monitors.entrySet()) {	
			// When the call ends, supervisors allowed to hear an idle agent drop to SILENCE and
			// the rest to FAKE. Example: a whispering supervisor with idleAgentAllowed=true gets
			// the silent role, and because the old mode spoke to the line, an update is published.
			MonitorType newType = entry.getValue().idleAgentAllowed ? MonitorType.SILENCE : MonitorType.FAKE;
			MonitorType oldType = entry.getValue().type;
			if (oldType != newType) {
				changeMonitor(entry.getKey(), newType);				
				entry.setValue(new Monitor(newType, entry.getValue().idleAgentAllowed));				
				if (MonitorType.BARGE_IN.equals(oldType) || MonitorType.WHISPERING.equals(oldType)) {
					monitorMgr.sendUpdateAgent(agentId, entry.getKey().getUserID(), MonitorType.SILENCE);
				}
			}
		}		
	}
	
	public Long getAgentId() {
		return agentId;
	}
	
	public Station getStation() {
		return station;
	}
	
	/**
	 * Returns a new map keyed by supervisor user ID; Collectors.toMap throws IllegalStateException
	 * if two stations share a user ID.
	 */
	public synchronized Map<Long, MonitorType> getMonitors() {
		return monitors
				.entrySet()
				.stream()
				.collect(Collectors.toMap(e -> e.getKey().getUserID(), e-> e.getValue().type));
	}
	
	/**
	 * Splits the supervisor's call off the agent's call and restores the regular role.
	 */
	public void stopMonitor(Station svisorStation) {
		station.getTCall().split(svisorStation.getTCall());
		svisorStation.setStationRole(ConferenceChannel.ConfereeRole.REGULAR_ROLE);
	}
	
	/**
	 * Not synchronized itself; callers hold the lock. The entry is removed first so that the
	 * emptiness check passed to the manager excludes this supervisor. The call is told to stop
	 * only for a real monitor outside logout, and a lock failure is logged without stopping
	 * cleanup.
	 */
	private void removeMonitor(Station svisorStation, boolean logout) {
		Monitor mon = monitors.remove(svisorStation);
		stopMonitor(svisorStation);		
		if (mon != null && mon.type != MonitorType.FAKE && !logout) {
			Call call = monitorMgr.findCallForAgent(agentId);
			if (call != null) {
				try {
					call.monitorReq(svisorStation.getUserID(), MonitorType.OFF, mon.idleAgentAllowed);
				} catch (CannotLockCallSessionException nl) {
					log.error("Can not clean up monitor on agent id=" + call.getCallSessionID(), nl);
				}				
			}
		}
		monitorMgr.onMonitorFinished(svisorStation.getUserID(), agentId, !monitors.isEmpty());
	}
	
	/**
	 * Speaking modes need a live call, an agent who did not receive an internal call, and no other
	 * supervisor already speaking; the same supervisor may switch between them. SILENCE fails only
	 * if this supervisor is already silent.
	 */
	private void validate(Station svisorStation, MonitorType type, Call call) throws MonitorAgentException {
		if (type == MonitorType.BARGE_IN || type == MonitorType.WHISPERING) {
			if (call == null) {
				throw new MonitorAgentException("Could not find call for monitoring", MonitorAgentException.FailReason.CANT_MONITOR_CALL_NOT_FOUND);
			}
			if (call.getCallInfo().isInternalReceiver()) {
				throw new MonitorAgentException(
						"Is not possible to whisper or barge in non originating agent on internal call", MonitorAgentException.FailReason.CANT_MONITOR_NON_ORIGIN_AGENT_ON_INTERNAL_CALL);
			}
			for (Map.Entry<Station, Monitor> entry : monitors.entrySet()) {
				if ((entry.getValue().type == MonitorType.BARGE_IN || entry.getValue().type == MonitorType.WHISPERING)
						&& entry.getKey() != svisorStation) {
					throw new MonitorAgentException(
							"Another supervisor already whispers or barge in the call", MonitorAgentException.FailReason.CANT_MONITOR_ANOTHER_SUPERVSR_ALREADY_MONITORS);					
				}
			}
		} else if (type == MonitorType.SILENCE) {
			Monitor mon = monitors.get(svisorStation);
			if (mon != null && mon.type == MonitorType.SILENCE) {
				throw new MonitorAgentException("Silence monitoring is already active", MonitorAgentException.FailReason.CANT_MONITOR_SILENCE_MONITORING_IN_PROGRESS);
			}
		}
	}
	
	public void startMonitor(Station svisorStation, MonitorType type) {
		svisorStation.setStationRole(getRoleForMonitor(type));		
		station.getTCall().join(svisorStation.getTCall());
	}
	
	private void addMonitor(Station svisorStation, MonitorType type) throws MonitorAgentException {
		Call call = monitorMgr.findCallForAgent(agentId);
		validate(svisorStation, type, call);
		// flag 173: supervisor may monitor idle agents
		boolean idleAgentAllowed = FlagsUtil.isSet(monitorMgr.getAgentFlags(svisorStation.getUserID()), 173);
		// A request the call refuses, or no call without the idle flag, falls back to FAKE, which
		// keeps the supervisor registered with a null role.
		if (call != null) {
			if (!call.monitorReq(svisorStation.getUserID(), type, idleAgentAllowed)){
				type = MonitorType.FAKE;
			}
		} else {
			if (!idleAgentAllowed) {
				type = MonitorType.FAKE;
			}
		}		
		// For a new supervisor the tone plays only when it is now the sole entry (size 1), then
		// the calls are joined; a known supervisor only changes role.
		if (monitors.put(svisorStation, new Monitor(type, idleAgentAllowed)) == null) {
			if (monitors.size() < 2 && playTone) {
				station.playMonitorTone();
			}
			startMonitor(svisorStation, type);
		} else {
			changeMonitor(svisorStation, type); ///in case we have new type for same supervisor;
		}
	}

	public synchronized void monitorReq(Station svisorStation, MonitorType type) throws MonitorAgentException {
        log.info(" monitorReq: " + svisorStation + " type= " + type + ", " + this);
		// A null station stops every monitor of this agent instead of failing.
		if (svisorStation == null) {
			log.error("monitorReq: something wrong - stop all monitors");
			onAgentLogout();
			return;
		}
		if (type == MonitorType.OFF) {
			removeMonitor(svisorStation, false);		
		} else {
			addMonitor(svisorStation, type);			
		}
		// Reached only if validation passed; a MonitorAgentException skips the update.
		monitorMgr.sendUpdateAgent(agentId, svisorStation.getUserID(), type);
	}
	
	public synchronized void onAgentAcceptCall(Call call) {
		log.info("onAgentAcceptCall:" + call + ", " + this);
		for (Map.Entry<Station, Monitor> entry : monitors.entrySet()) {
			MonitorType newType = null;
			// Every supervisor is re-requested as SILENCE on the new call: a refusal makes it
			// FAKE, an accepted FAKE becomes SILENCE, and any other accepted mode stays.
			if (!call.monitorReq(entry.getKey().getUserID(), MonitorType.SILENCE, entry.getValue().idleAgentAllowed)) {
				newType = MonitorType.FAKE;
			} else if (MonitorType.FAKE.equals(entry.getValue().type)) {
				newType = MonitorType.SILENCE;
			}
			if (newType != null) {
				changeMonitor(entry.getKey(), newType);
				entry.setValue(new Monitor(newType, entry.getValue().idleAgentAllowed));
			}
		}		
	}
	
	public synchronized void onAgentLogout() {
		log.info("onAgentLogout " + this);			
		// Iterates over a copy because removeMonitor deletes from the map, which would break a
		// live key iterator.
		for (Station svisor : monitors.keySet().toArray(new Station[0])) {
			removeMonitor(svisor, true);
			monitorMgr.sendUpdateAgent(agentId, svisor.getUserID(), MonitorType.OFF);
		}
	}
	
	public synchronized String toString() {
		return "MonCtx:<agent=" + station + " monitors=" + monitors + ">";
	}
	
	/**
	 * Reads the agent's flags once, so a change to flag 169 affects only contexts created later.
	 */
	public MonitorContext(Long agentId, Station station, MonitorManager monitorMgr, Logger log) {		
		this.station = station;		
		this.agentId = agentId;
		this.monitorMgr = monitorMgr;
		this.log = log;
		boolean[] flags = monitorMgr.getAgentFlags(agentId);
		// flag 169: play a tone when monitoring starts
		playTone = FlagsUtil.isSet(flags, 169);
	}
}
