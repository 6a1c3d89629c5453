/*
 * Indexes monitoring sessions with two concurrent maps, agent ID to its MonitorContext and
 * supervisor ID to the context that supervisor is in. monitorAgent creates or reuses a context and
 * forwards the request to it. Agent events from the call center are forwarded by agent ID, and
 * contexts call back for cleanup, flags and the agent's call. Each state change is pushed to the
 * agent-state and live-update services.
 */
package com.syratec.cc.cm.monitoring;

import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.MonitorAgentException;
import com.syratec.cc.interfaces.MonitorType;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.StationUserSessionImpl;
import com.syratec.inf.station.Station;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.ejb.ObjectNotFoundException;

import org.jboss.logging.Logger;

public class MonitorManager {
	
	private final CallCenterService ccs;
	private final Logger log;
	
	private final ConcurrentMap<Long, MonitorContext> svisorMonitors = new ConcurrentHashMap<>();
	private final ConcurrentMap<Long, MonitorContext> agentMonitors = new ConcurrentHashMap<>();
	
	
	public MonitorManager(CallCenterService ccs) {
		this.ccs = ccs;
		log = Logger.getLogger(ccs.getLogger().getName(), getClass().getSimpleName());
	}
		
	/**
	 * The agent entry goes only when no supervisor remains, while the supervisor entry always
	 * goes; the random-monitoring manager is then told.
	 */
	public void onMonitorFinished(Long svisorId, Long agentId, boolean isAgentMonitoredByOthers) {
		if (!isAgentMonitoredByOthers) {
			agentMonitors.remove(agentId);
		}
		svisorMonitors.remove(svisorId);
		ccs.getRandomMonitorManager().onAgentMonitorStopped(svisorId, agentId);
	}	

	/**
	 * Casts the session to StationUserSessionImpl, so a session of any other class throws
	 * ClassCastException.
	 */
	protected Station getStation(Long id, String sessionType) {
		StationUserSessionImpl session = (StationUserSessionImpl) ccs.getUserSessionManager().getUserSessionForUser(id, sessionType);
		return session.getStation();
	}

	public void monitorAgent(Long agentId, Station svisorStation, MonitorType monitorType) throws MonitorAgentException {
		//only one monitoring available now
		MonitorContext svisorCtx = svisorMonitors.get(svisorStation.getUserID());
		MonitorContext ctx = agentMonitors.get(agentId);
		
		// A supervisor already in a context may only address that same agent, and only while its
		// context exists. Example: supervisor 7 watching agent 3 and asking about agent 4 is
		// refused.
		if (svisorCtx != null && (!svisorCtx.getAgentId().equals(agentId) || ctx == null)) {			
			throw new MonitorAgentException("Monitoring is already active for another user", MonitorAgentException.FailReason.CANT_MONITOR_ALREADY_ACTIVE_FOR_ANOTHER_USER);			
		}
			
		// A context is created only for a non-OFF request, and putIfAbsent makes concurrent
		// callers share the first one stored.
		if (ctx == null && !monitorType.equals(MonitorType.OFF))  {						
			Station station = getStation(agentId, "Agent");
			if (station.getStationType().isMonitorable()) {
				ctx = ccs.getCallManager().getTelecomFactory().createMonitorContext(agentId, station, this, log);				
				MonitorContext concurrentCtx = agentMonitors.putIfAbsent(agentId, ctx);
				if (concurrentCtx != null) {
					ctx = concurrentCtx;
				}
			} else {
				throw new MonitorAgentException("There is no station for user", MonitorAgentException.FailReason.CANT_MONITOR_NO_STATION_FOR_USER);
			}
		}
		
		if (ctx != null) {
			// Holds the context's lock so the supervisor is recorded only if not yet mapped; an
			// OFF request with no context falls through to the else branch and throws.
			synchronized (ctx) {
				if (svisorMonitors.get(svisorStation.getUserID()) == null) {
					svisorMonitors.put(svisorStation.getUserID(), ctx);
				}
			}
			ctx.monitorReq(svisorStation, monitorType);
		} else {
			throw new MonitorAgentException("Could not stop. Monitoring is not in progress", MonitorAgentException.FailReason.CANT_STOP_MONITORING_NOT_IN_PROGRESS);
		}		
	}


	public void sendUpdateAgent(Long agentID, Long supervisorID, MonitorType type) {
		 log.debug("Send update agent: agentID=" + agentID + ", supervisorID=" + supervisorID + ", type=" + type);
		 //update data structure
		 Map<Long, MonitorType> states = new HashMap<Long, MonitorType>(); //set supervisors monitoring agent
		 states.put(supervisorID, type);
		 ccs.getAgentStateManager().updateMonitorState(agentID, states);
		 ccs.getLiveUpdateManager().sendAgentMonitoringUpdate(agentID, supervisorID, type); 
	}
	
	public void onFinishCall(Long agentId) {
		MonitorContext ctx = agentMonitors.get(agentId);
		if (ctx != null) {
			// Runs through ccs.executeTask, whereas the other agent events below run on the
			// caller's thread.
			ccs.executeTask(ctx::onCallFinished);
		}
	}
	
	public void onAgentAcceptCall(Long agentId, Call call) {
		MonitorContext ctx = agentMonitors.get(agentId);
		if (ctx != null) {
			ctx.onAgentAcceptCall(call);
		}
	}
	
	public void onLogoutMonitoredAgent(Long agentId) {		
		MonitorContext ctx = agentMonitors.get(agentId);
		if (ctx != null) {
			ctx.onAgentLogout();
		}
	}
	
	public void stopMonitoringBySupervisor(Long supervisorId) {
		MonitorContext ctx = svisorMonitors.get(supervisorId);
		if (ctx != null) {
			try {
				// Looks up the supervisor's station from its "DomainSupervisor" session and sends
				// OFF; failures are only logged.
				ctx.monitorReq(getStation(supervisorId, "DomainSupervisor"), MonitorType.OFF);
			} catch (MonitorAgentException ex) {
				log.error("stopMonitoringBySupervisor - failed", ex);
			}
		}
	}
		
	public Map<Long, MonitorType> getMonitoredAgent(long agentId) {
		MonitorContext mc = agentMonitors.get(agentId);
		return mc == null ? Collections.emptyMap() : mc.getMonitors();
	}
	
	public Set<Long> getMonitoredAgents() {
		// A live view of the concurrent key set, so it changes as monitoring starts and stops.
		return agentMonitors.keySet();
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (agentMonitors.size()==0)
			return "No monitors";
		Iterator<MonitorContext> iter = agentMonitors.values().iterator();
		while (iter.hasNext()) {
			sb.append(iter.next()).append("\n");
		}
		return sb.toString();
	}
	
	public Call findCallForAgent(Long agentId) {
		return ccs.getCallManager().findCallForAgent(agentId);
	}

	int getMonitorsSize() {
		return agentMonitors.size();
	}
	
	/**
	 * An unknown user yields an empty array rather than an exception.
	 */
	protected boolean[] getAgentFlags(Long agentId) {
		try {
			return ccs.getUserManager().getUserInfo(agentId).getFlags();		
		} catch (ObjectNotFoundException e) {
			log.error("getAgentFlags " + agentId, e);
			return new boolean[0];
		}
	}
	
	public boolean isSupervisorMonitoringAgent(Long supervisorId) {
		return svisorMonitors.containsKey(supervisorId);
	}
	
}
