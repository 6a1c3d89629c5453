/*
 * Keeps one ChannelService running for each telephony host this core host should serve. It
 * compares the host names configured in the database with the keys of the services map, stopping
 * the extra services and registering and starting the missing ones. sync runs at startup and on
 * demand through the MBean. All access to the map goes through synchronized methods.
 * getChannelServiceForDomain resolves a domain's telephony host separately and looks its service
 * up through ServiceUtil.
 */
package com.syratec.inf;

import com.syratec.discovery.HostDiscoveryService;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocal;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanOperation.ImpactType;
import com.syratec.service.VccServiceManager;
import com.syratec.service.annotations.VccService;
import com.syratec.telecom.ChannelService;
import com.syratec.util.CollectionDecorator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.FinderException;
import javax.inject.Inject;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Service responsible for loading and unloading Channel services
 * according to the host role currently set in database.
 */
@VccService(name=ChannelServiceLoaderService.SERVICE_NAME, roles="core", dependsOn={"EJB","Discovery","MaintenanceSwitchover","SipProviderStorage"})
@MBean(objectName=ChannelServiceLoaderService.OBJECT_NAME, description="Channel service loader")
public class ChannelServiceLoaderService {
	private static final String RCSID = "$Id: //releases/8.2/mainframe/zion/source/java/com/syratec/inf/ChannelServiceLoaderService.java#1 $";
	
	public static final String SERVICE_NAME = "ChannelServiceLoader";
	
	public static final String OBJECT_NAME = "five9.inf:service=ChannelServiceLoader";
	
	@Inject
	private Logger log;

	@Inject
	private VccServiceManager vccServiceManager;
	
	@Inject
	private HostDiscoveryService discoveryService;
	
	// Maps telephony host name to the service started for it. Entries are added only after a
	// successful start.
	private HashMap<String, ChannelService> services = new HashMap<String, ChannelService>(); 
	
	public ChannelServiceLoaderService() {
	}

    @PostConstruct
    protected void startService() throws Exception {
        log.info("Starting ChannelServiceLoader service");
        // A sync failure here propagates and aborts startup.
        sync();
        log.info("ChannelServiceLoader started");
    }
    
    @PreDestroy
    protected void stopService() {
    	// Only logs; running channel services are not unregistered here.
    	log.info("Stopping ChannelServiceLoader");
    	log.info("ChannelServiceLoader stopped");
    }
    	
	@MBeanOperation(description="Starts/stops services according to current host role set in database.",
			impactType=ImpactType.ACTION)
	public synchronized String sync() throws Exception {
		log.debug("sync() called");
		
		// Kept outside the loops so the error message names the service being handled when a step
		// failed; it is null if the failure came earlier.
		String objectName = null;
		boolean selfHostAdded = false;
		HostLocal thisHost = EJBUtils.getThisHost(false);
		String thisHostname = thisHost.getName();
		try {
			LinkedList<String> toDeploy = new LinkedList<String>();
			
			HashSet<String> toRemove = new HashSet<String>(services.keySet());
			
			for(String hostname: CollectionDecorator.<Collection<String>>genericsCast(thisHost.getDomainHost().getMyTelephonyHostNames())) {
				// remove returns true when the host already has a service, so it is kept;
				// otherwise it is queued for start.
				if(!toRemove.remove(hostname)) {
					toDeploy.add(hostname);
				}
				
				if(thisHostname.equals(hostname)) {
					selfHostAdded = true;
				}
			}
			
			// When this host is not in its own list but discovery marks it as the enabled default
			// CS/TS host, it serves itself. The maintenance check runs only when this branch does
			// not apply.
			if (selfHostAdded == false && discoveryService.getDefaultCsTsHostEnabled() && thisHostname.equals(discoveryService.getDefaultCsTsHostName())) {
				if(!toRemove.remove(thisHostname)) {
					toDeploy.add(thisHostname);
				}
			}
			else if (MaintenanceUtils.isCurrentHostMaintenance()) {
				log.info("The host is running in maintenance mode.");
				// A failed lookup here surfaces as the "Failed to obtain list of telephony hosts"
				// exception.
				MaintenanceGroupLocal mgroup = LocalHomes.getMaintenanceGroupHome(false).findByMaintenanceCore(thisHost.getDomainHost().getId());	
				String hostname = mgroup.getMaintenanceTelephonyHost().getName();
				if(!toRemove.remove(hostname)) {
					toDeploy.add(hostname);
				}
			}

			// Stops run before starts. Each entry leaves the map before its service is
			// unregistered.
			for(String hostname: toRemove) {
				String serviceName = ChannelService.getServiceName(hostname);
				objectName = ChannelService.getObjectName(hostname);
				log.info("Stopping " + serviceName + " (" + objectName + ")");
				services.remove(hostname);
				vccServiceManager.unregisterService(serviceName);
			}
			
			for(String hostname: toDeploy) {
				String serviceName = ChannelService.getServiceName(hostname);
				objectName = ChannelService.getObjectName(hostname);
				log.info("Starting " + serviceName + " (" + objectName + ")");
				// A failure part way through leaves earlier hosts started and in the map, and
				// later ones not started.
				vccServiceManager.registerService(serviceName, objectName, null, ChannelService.class);
				ChannelService cs = (ChannelService) vccServiceManager.startService(serviceName, null);
				services.put(hostname, cs);
			}
				
			return "Operation completed successfully.";
		} catch (FinderException e) {
			throw new Exception("Failed to obtain list of telephony hosts: " + e.getMessage(),
					e);
		} catch (Exception e) {
			throw new Exception("Failed to create/destory ChannelService " + objectName + ": "
					+ e.getMessage(), e);
		}
	}
	
	@MBeanOperation(description="Returns list of telephony host names configured in database for this core host.",
			impactType=ImpactType.INFO)
	public String getTelephonyHostsInDataBase() {
		try {
			StringBuilder s = new StringBuilder();
			for(String hostname: CollectionDecorator.<Collection<String>>genericsCast(EJBUtils.getThisHost(false).getDomainHost().getMyTelephonyHostNames())) {
				s.append(hostname).append(" ");
			}
					
			return s.toString();
		} catch (Throwable ex) {
			log.error(ex.getMessage(), ex);
			return ex.getMessage();
		}
	}

	@MBeanOperation(description="Returns list of currently used telephony host names.", impactType=ImpactType.INFO)
	public synchronized String getCurrentTelephonyHosts() {
		return services.keySet().toString();
	}
	
	public synchronized Collection<ChannelService> getChannelServices() {
		// Returns a copy, so callers can iterate without holding the lock.
		return new ArrayList<ChannelService>(services.values());
	}
	
	// Chooses the domain's telephony host when this host is the domain's primary host, and the
	// backup telephony host when it is the backup data center host. Otherwise, or when no
	// telephony host is set, it uses this host's own name. Naming or finder failures are logged
	// and return null.
	public ChannelService getChannelServiceForDomain(DomainLocal domain) {
		ChannelService s = null;

		try {
			DomainHostLocal thisHost = EJBUtils.getThisHost(false).getDomainHost();
			DomainHostLocal telephonyHost = null;
			String telephonyHostName = null;
			if (thisHost.isIdentical(domain.getDomainHost())) {
				telephonyHost = domain.getTelephonyHost();
			}
			else if (thisHost.isIdentical(domain.getBackupDCDomainHost())) {
				telephonyHost = domain.getBackupDCTelephonyHost();
			}
			else {
				log.error("This host doesn't match any of configured domain hosts: this=" + thisHost.getId() + "; requested=" + domain.getDomainHost().getId());
			}
			
			if (null != telephonyHost) {
				telephonyHostName = telephonyHost.getHost().getName();
			}
			else {
				telephonyHostName = thisHost.getHost().getName();
			}
			
			s = ServiceUtil.getChannelService(telephonyHostName);
		} catch (NamingException e) {
			log.fatal(e);
		} catch (FinderException e) {
			log.fatal(e);
		}
		return s;
	}
}
