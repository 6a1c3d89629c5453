/*
 * Keeps one DashboardHost per configured dashboard host and chooses which one serves each new
 * websocket connection. start schedules a single-thread task that runs at once and then with a
 * fixed delay. The task reads the names of hosts with the 'dashboard' role for this provider and
 * reconciles them through updateHosts. onConnection resolves the user's partition, and
 * getDashboardHost returns the registered host already holding it or assigns it to the least
 * loaded registered host. Every walk or change of the host list synchronizes on that list.
 */
package com.syratec.inf.dashboard.websocket;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.dashboard.WsWriter;
import com.syratec.inf.dashboard.messaging.JMSAgent;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.UserMainLocal;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * Bridge that keeps the configured dashboard hosts up to date and assigns tenants to them.
 */
public class DashboardHosts implements WsJmsBridge {

	static final Logger log = Logger.getLogger(DashboardHosts.class);
	
	private String thisHost;
	private ArrayList<DashboardHost> configuredHosts;
	private ScheduledExecutorService periodicTaskService;

	public DashboardHosts(String thisHost) {
		this.thisHost = thisHost;
		this.configuredHosts = new ArrayList<>();
	}
	
	@Override
	public void start() {
		log.info("Starting DahsboardHosts WsJmsBridge...");
		// load initial hosts and start periodicTaskService
		periodicTaskService = Executors.newScheduledThreadPool(1);
		// The initial delay of 0 loads hosts immediately. Each later run starts one interval
		// (default 120 seconds) after the previous run finishes.
		periodicTaskService.scheduleWithFixedDelay(_load(), 0, PropUtil.getSystemPropertyLong("five9.dashboard.periodicTaskInterval", 120L), TimeUnit.SECONDS);
	}
	
	@Override
	public void stop() {
		log.info("Stopping DashboardHosts WsJmsBridge...");
		JMSAgent.closeExecutor(periodicTaskService, "Stopping periodic load of dashboard hosts");
		periodicTaskService = null;
		log.info("Stopping configured dashboard hosts");
		// Each host is stopped on its own, so an exception from one does not keep the others
		// running before the list is cleared.
		synchronized(configuredHosts) {
			for (DashboardHost dh : configuredHosts) {
				try {
					dh.stop();
				} catch (Exception e) {
					log.warn("Exception caught on stop of DashboardHost");
				}
			}
			configuredHosts.clear();
		}
	}

	@Override
	public WsJmsBridgeClient onConnection(Long userId, String sessionId, String securityToken, String lang, WsWriter w) throws Exception {
		log.info("onConnection userId=" + userId + " sessionId=" + sessionId + " lang=" + lang + " wsWriter=" + w);
		
		// get partition id for user
		long partitionId = getPartitionIdByUserId(userId);
		// Zero covers a null or zero user id, a user not found, and a domain partition with a null
		// id.
		if (partitionId == 0) {
            throw new Exception("Cannot find partition for user " + userId);
        }

		// get dashboardHost if available to handle this tenant
		DashboardHost dh = getDashboardHost(partitionId);
		if (dh==null) {
			throw new Exception("No dashboard hosts available");
		}
		
		return dh.newClient(userId, partitionId, sessionId, securityToken, lang, w);
	}

	private long getPartitionIdByUserId (Long userId) {
        if (userId == null || userId == 0) {
            return 0L;
        }
        try {
            // Only FinderException is turned into 0; other failures propagate to onConnection's
            // caller.
            UserMainLocal userMainLocal = LocalHomes.getUserMainHome(false).findByPrimaryKey(userId);
            DomainLocal domainLocal = userMainLocal.getDomain();
            Long partitionId = domainLocal.getPartition().getId();
            if (partitionId == null) {
                return 0L;
            }
            return partitionId.longValue();
        } catch (FinderException fe) {
            log.error("cannot find partition for userId=" + userId);
            return 0L;
        }
    }
	
	@Override
	public DashboardHost getDashboardHost(long partitionId) {
		synchronized(configuredHosts) {
			// scan through hosts to see if it contains this tenant, or if not, which has the lowest amount
			DashboardHost minHost = null;
			// Example: A is registered with 3 tenants, B is registered with 1, and C is
			// unregistered. For partition 7, which neither holds, B is chosen and gets 7, raising
			// its count to 2. If A already held 7, A would be returned at once. Ties keep the
			// earlier host because the test is strict.
			for (DashboardHost dh : configuredHosts) {
				if (dh.isRegistered()) {
					if (dh.containsTenant(partitionId)) {
						return dh;
					} else if (minHost!=null) {
						if (dh.getTenantCount() < minHost.getTenantCount()) {
							minHost = dh;
						}
					} else {
						minHost = dh;
					}
				}
			}
			if (minHost!=null) {
				// since not found, add to host with lowest count
				minHost.addTenant(partitionId);
			}
			return minHost;
		}
	}

	private Runnable _load() {
		return new Runnable() {

			@Override
			public void run() {
				log.info("Loading DashboardHosts...");
				
				Connection conn = null;
				Statement stmt = null;
				ResultSet rs = null;
				try {
					conn = DBCon.getAppConnection(false);
					stmt = conn.createStatement();
					rs = stmt.executeQuery("SELECT DISTINCT(h.name) FROM host h  "
									+" JOIN host_host_roles hhr ON h.id = hhr.host_fk  "
									+" JOIN host_roles hr ON hhr.host_role_fk = hr.id AND hr.name= 'dashboard' "
									+" WHERE h.provider_fk = "+EJBUtils.getThisProviderId());
					ArrayList<String> hosts = new ArrayList<>();
					while (rs.next()) {
						hosts.add(rs.getString(1));
					}
					// updateHosts consumes this list, removing the names that are already
					// configured.
					updateHosts(hosts);
				} catch (Exception e) {
					log.error("Unable to load DashboardHosts", e);
				} finally {
					SqlUtil.close(rs);
					SqlUtil.close(stmt);
					SqlUtil.close(conn);
				}
				log.info("DashboardHosts loaded successfully.");
			}
			
		};
	}
	
	void updateHosts(ArrayList<String> activeHosts) {
		log.info("updateHosts current count " + configuredHosts.size() + " active count " + activeHosts.size() + " new host list: " + activeHosts);
		
		// update host connections
		synchronized(configuredHosts) {
			Iterator<DashboardHost> i = configuredHosts.iterator();
			while (i.hasNext()) {
				DashboardHost dashboardHost = i.next();
				
				// Names are matched with equals. Matched names are removed so that only new names
				// remain. For example, configured [a,b] and active [b,c] stops and drops a, keeps
				// b and creates c.
				int hostIdx = activeHosts.indexOf(dashboardHost.getHost());
				if (hostIdx>-1) {
					// put item on processed list by removing 
					activeHosts.remove(hostIdx);
				} else {
					// remove, no longer exist
					dashboardHost.stop();
					i.remove();
				}
				
			}
			// any items left were not found configured, so add...
			for (String host : activeHosts) {
				log.info("Adding DashboardHost: " + host);
				DashboardHost dashboardHost = new DashboardHost(thisHost, host);
				try {
					// load connection manually while synchronized...
					dashboardHost.start(false, false, null, null);
					configuredHosts.add(dashboardHost);
				} catch (Exception e) {
					log.error("Configured DashboardHost: " + host + " failed to start.", e);
				}
			}
		}
	}

	@Override
	public String getConnectors() {
		String connectors = "";
		String separator = "";
		synchronized(configuredHosts) {
			for (DashboardHost dh : configuredHosts) {
				// Produces each host's toString joined by ", ", or an empty string when no hosts
				// are configured.
				connectors += separator + dh.toString();
				separator = ", ";
			}
		}
		return connectors;
	}

	@Override
	public boolean isActive() {
		// The bridge counts as active as soon as any configured host is registered.
		synchronized(configuredHosts) {
			for (DashboardHost dh : configuredHosts) {
				if (dh.isRegistered()) {
					return true;
				}
			}
		}
		return false;
	}

}
