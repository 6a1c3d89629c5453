/*
 * While at least one SwitchoverManager is registered, a repeating task collects status for the
 * domains whose switchover is in stage 3 and sends one MgrDomainNotification to each web SAT host
 * over DCCOM. addSwMgrForUpdate registers a manager by domain id and schedules the task if none is
 * running, and removeSwMgrForUpdate cancels it once the last manager is removed. The map is a
 * ConcurrentHashMap because the scheduler thread iterates it while callers change it under this
 * object's lock. The web SAT host list is cached for ten minutes, and the domain host service is
 * fetched lazily.
 */
package com.syratec.ha;

import com.syratec.dccom.DCComException;
import com.syratec.dccom.DCComProvider;
import com.syratec.inf.HostRole;
import com.syratec.inf.domain.DomainHostService;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.HostLocalHome;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.inf.maintenance.SwitchoverManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.ejb.FinderException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Periodically notifies web SAT hosts about the status of domains whose switchover is in progress
 *
 */
public class MgrResourceUpdater {
	private static final Logger log = LoggerFactory.getLogger(MgrResourceUpdater.class);

	private static final int SAT_UPDATE_PERIOD_SEC = 10;

	DCComProvider dccomProvider;
	final ScheduledExecutorService scheduler;

	/**
	 * Null means no task is scheduled; startSatUpdate sets it, and removeSwMgrForUpdate clears it
	 * when the map becomes empty.
	 */
	ScheduledFuture<?> scheduledCommand = null;

    List<String> satHosts; 
    /**
     * Keyed by domain id, so adding a second manager for the same domain replaces the first.
     */
    Map<Long, SwitchoverManager> startedSwMgrs = new ConcurrentHashMap<Long, SwitchoverManager>();
    /**
     * Milliseconds of the last non-empty host lookup; the initial 0 together with a null satHosts
     * forces a lookup on the first call.
     */
    long lastSatHostUpdate = 0L; 	

    private HostLocalHome hostLocalHome;
    private DomainHostService dhs;
    
	public synchronized void addSwMgrForUpdate(Long domainId, SwitchoverManager mgr) {
        this.startedSwMgrs.put(domainId, mgr);
		
        // Returns at once if a task is already scheduled, so repeated adds keep a single task
        // running.
        startSatUpdate();
	}
	
	public synchronized void removeSwMgrForUpdate(Long domainId) {
        this.startedSwMgrs.remove(domainId);
		
		// cancel(false) lets a run already in progress finish, and resetting to null lets the next
		// add schedule a fresh task.
		if(scheduledCommand != null && this.startedSwMgrs.isEmpty()) {
			scheduledCommand.cancel(false);
			scheduledCommand = null;
		}
	}
	
	public MgrResourceUpdater(DCComProvider dccomProvider, 
			ScheduledExecutorService scheduler, 
			HostLocalHome hostLocalHome,
			DomainHostService dhs) {
		this.scheduler = scheduler;
		this.dccomProvider = dccomProvider;
        this.hostLocalHome = hostLocalHome;
        this.dhs = dhs;
	}

    /**
     * Falls back to ServiceUtil when the constructor received null, and keeps the result for later
     * calls.
     */
    protected DomainHostService getDomainHostService() {
        if (this.dhs != null) {
            return this.dhs;
        }

        this.dhs = ServiceUtil.getDomainHostService();
        return this.dhs;
    }
    
    protected List<String> getWebSatHosts() {
        // Cached for 10 * 60 * 1000 = 600000 ms: a lookup at t = 0 serves every call up to t =
        // 599999 ms.
        if (satHosts != null && System.currentTimeMillis() - lastSatHostUpdate < 10 * 60 * 1000L) {
            return satHosts;
        }
        
        try {
            Collection<HostLocal> hostLocals = hostLocalHome.findByRoleId(HostRole.WEB_SAT.getDbPK());
            if (hostLocals != null && !hostLocals.isEmpty()) {
                List<String> hosts = new ArrayList<String>(hostLocals.size());
                for (HostLocal local : hostLocals) {
                    hosts.add(local.getName());
                }
                
                lastSatHostUpdate = System.currentTimeMillis();
                satHosts = hosts;
                return hosts;
            }
        } catch (FinderException e) {
            log.error("Could not get host by role", e);
        }
        // An empty or failed lookup caches an empty list but leaves lastSatHostUpdate unchanged,
        // so the cache is already stale and the next call queries again.
        satHosts = Collections.emptyList();
        return satHosts;
    }

	
	private void startSatUpdate() {
		if(scheduledCommand != null) {
			return;
		}

        // Runs first after 1 second and then every SAT_UPDATE_PERIOD_SEC seconds.
        scheduledCommand = scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The map can become empty between a removal and the cancelled task's last run.
                if(startedSwMgrs.isEmpty()) {
                    return;
                }

                List<MgrDomainStatus> states = new LinkedList<MgrDomainStatus>();
                for(Map.Entry<Long, SwitchoverManager> entry : startedSwMgrs.entrySet()) {
                    SwitchoverManager mgr = entry.getValue();
                    Long domainId = entry.getKey();

                    // only domains in switchover stage 3 are reported
                    if(3 == mgr.getStateInfo().getStage()) {
                        // Falls back to 0 calls when no domain host service is available.
                        int numCalls = 0;
                        if (getDomainHostService() != null) {
                            numCalls = getDomainHostService().getNumCalls(domainId);
                        }
                        
                        states.add(new MgrDomainStatus(domainId, mgr.getStateInfo(true).getRemainingAgents(), numCalls));
                    }
                }

                // Sends nothing when no registered domain is in stage 3.
                if(states.isEmpty()) {
                    return;
                }

                for(String hostname : getWebSatHosts()) {
                    try {
                        // A failure for one host is logged and the loop goes on to the remaining
                        // hosts.
                        dccomProvider.sendMessage(DCComProvider.DATACENTER_ALL, hostname, new MgrDomainNotification(states));
                    } catch (DCComException e) {
                        log.error("Exception sending DCCOM message to " + hostname, e);
                    }
                }
            }

        }, 1, SAT_UPDATE_PERIOD_SEC, TimeUnit.SECONDS);
	}

	/**
	 * Cancels the repeating task without interrupting a run in progress and then shuts down the
	 * executor given to the constructor.
	 */
	public void shutdown() {
		if(scheduledCommand != null) {
			scheduledCommand.cancel(false);
		}
		scheduler.shutdown();
	}
}
