/*
 * Keeps a registry of remote hosts and the services they run, rebuilds it from database
 * configuration, and hands callers JMX MBean proxies or listener subscriptions for those services.
 * updateConfig clears the used mark on every host record and service cache, then calls addService
 * again for each configured service. addService creates and starts a DiscoveryHostInfo the first
 * time a host is seen, and files the host in typemap by service type and group id. Entries still
 * unused afterwards are removed by tasks queued through each host record's execute method. hostmap
 * is the monitor for both maps. The local start time in startTimeMap (null key, 0 meaning NOT
 * READY) decides whether host records may notify listeners, and a JBoss Remoting transporter
 * server exposes this object so peers can call getStartTime.
 */
package com.syratec.discovery;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.HostRole;
import com.syratec.inf.audioEncoder.AudioEncoderServiceMBean;
import com.syratec.inf.ejb.DomainHostBean;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostDiscoveryException;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.RegisterGroupLocal;
import com.syratec.inf.interfaces.SumHostRankLocal;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocal;
import com.syratec.inf.media.BandwidthShaperServiceMBean;
import com.syratec.inf.media.MediaFileServiceMBean;
import com.syratec.jmx.MBeanUtils;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.scheduler.sum.ScheduledUpdateManagerServiceMBean;
import com.syratec.service.annotations.VccService;
import com.syratec.telecom.ChannelRegistrar;
import com.syratec.telecom.TSManagerServiceMBean;
import com.syratec.telecom.TelecomUtils;
import com.syratec.time.SystemTime;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.Pair;
import com.syratec.util.StrUtils;
import com.syratec.util.SystemPropertiesOrganizer;

import java.rmi.server.ExportException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.FinderException;
import javax.inject.Inject;
import javax.naming.NamingException;

import org.jboss.logging.Logger;
import org.jboss.remoting.InvokerLocator;
import org.jboss.remoting.InvokerRegistry;
import org.jboss.remoting.ServerInvoker;
import org.jboss.remoting.transport.ClientInvoker;
import org.jboss.remoting.transporter.TransporterServer;

/**
 * Simple implementation of host discovery service. Host discovery service is responsible of managing server
 * mbeans lookup and notification subscription. It knows what type of server is hosted on which cluster node,
 * and what tool to use to request subscription. Host discovery provides generic methods of subscription and more
 * user friendly interface to work with different servers types.
 * 
 * Service types: 1 = CORE, 2 = TELEPHONY, 3 = MEDIA_FILE, 4 = AUDIO_ENCODER, 5 = BANDWIDTH_SHAPER,
 * 6 = SUM, 7 = SUM_ALL, 8 = JMS.
 */

@VccService(
    name = HostDiscoveryService.SERVICE_NAME, 
    dependsOn="EJB"
)
@MBean(
    objectName= HostDiscoveryService.OBJECT_NAME,
    description= "Host discovery service."
)
public class HostDiscoveryService implements HostDiscoveryServiceMBean, HostDiscovery, MediaFileServiceResolver{

    /**
     * Also forms the remoting subsystem name through getRemoteByServiceName, which gives
     * "Discovery_Remote".
     */
    public final static String SERVICE_NAME = "Discovery";
    public final static String OBJECT_NAME  = "five9.discovery:service=Discovery";
    
    private final Logger log;
    
    /**
     * Group id for services not tied to any group. addService compares ids to this constant by
     * reference, so only the overloads that pass the constant itself put a cache into list mode;
     * any other id string selects single-host mode.
     */
    private final static String NO_GROUPING = "NO_GROUPING";
    private final static String REMOTE_SUFFIX = "Remote";

    /**
     * System property read once in the constructor; when it is not set, DEFAULT_REMOTING_PORT is
     * used.
     */
    private final static String OPT_DEFAULT_REMOTING_PORT = "five9.discovery.remoting.port";
    private final static int DEFAULT_REMOTING_PORT = 2488;
    
    private final String localhost;
    private final HostDiscoveryServiceContext context;

    /**
     * One DiscoveryHostInfo per host name. The map object is also the lock for every change to
     * hostmap and typemap, including the deferred removal tasks, so replacing it in doResetService
     * also replaces the monitor.
     */
    private HashMap<String, DiscoveryHostInfo> hostmap = new HashMap<String, DiscoveryHostInfo>();
    /**
     * Service type code (1 to 8, as listed in the class comment) mapped to group id, mapped to
     * ServiceCache. softSync and doResetService replace this map with a new empty one, which drops
     * every cache together with the requestors it holds.
     */
    private HashMap<Integer, HashMap<String, ServiceCache>> typemap = new HashMap<Integer, HashMap<String, ServiceCache>>();

    /**
     * The null key holds the local start time, which is 0 while NOT READY. Other keys hold
     * per-remote-host timestamps written by resetSpecialServerStatus and informHostDown. The map
     * is synchronized because getStartTime takes no other lock.
     */
    private Map<String, Long> startTimeMap = Collections.synchronizedMap(new HashMap<String, Long>());
    
    /**
     * In milliseconds. Here it is only read and written through the MBean attribute.
     */
    private long heartBeatTimeout = 15000;		// 15 sec
    /**
     * In milliseconds. Embedded as the timeout parameter of every locator string built by
     * getLocatorString.
     */
    private long heartBeatConnectionTimeout = 2500;	// 2.5 sec

    /**
     * initRemoting reads this once at startup, so changing it later alters only locator strings
     * built afterwards.
     */
    private int remotingPort;

    /**
     * Created and started in initRemoting with this object as the exposed target. remotingClient
     * is a proxy obtained from the context for the locator of that subsystem.
     */
    private TransporterServer remotingServer;
    private HostDiscoveryServiceMBean remotingClient;
    
    private String remotingLocator = null;

	/**
	 * Both are rewritten on each updateConfig. loadSimulator first resets the flag to false, and
	 * loadNewVoIP may set it to true afterwards when isACConfigured is false.
	 */
	private boolean isDefaultHostEnabled = false;
	private String defHostName = null;

    /**
     * localhost is the name this JVM compares against in getStartTime and prints in status logs.
     */
    @Inject
	public HostDiscoveryService(Logger log, HostDiscoveryServiceContext context) {
		super();
		this.log = log;
		this.context = context;
        remotingPort = new SystemPropertiesOrganizer.IntegerProperty(OPT_DEFAULT_REMOTING_PORT, DEFAULT_REMOTING_PORT).get();
        localhost = context.getLocalHostName();
	}

	/**
	 * The order matters: the RMI subsystem is checked and the remoting server started, then sync
	 * builds the registry, and finally setServerStatus(false) stores 0 as the local start time and
	 * denies notifications on every host record sync just created. Any exception is logged and
	 * rethrown, so a failed start of this service is reported to the container.
	 */
	@PostConstruct
    void initializeService() throws Exception {
    	try {
    		// Raises the threshold of the JDK RMI TCP transport logger so only SEVERE messages
    		// from it get through.
    		java.util.logging.Logger.getLogger("sun.rmi.transport.tcp").setLevel(Level.SEVERE);
    		
    		context.testRmiSubsystem();
            
    		initRemoting();
            String syncRes = sync(); // may throw errors
            if (log.isInfoEnabled()) {
            	log.info("Initial discovery sync: " + syncRes);
            }
            setServerStatus(false);
    		if (log.isDebugEnabled()) {
    	    	log.debug("Host discovery service started");
    		}
    	} catch (Exception e) {
    		log.error("Can not start discovery service", e);
    		throw e;
    	}
    }

    /**
     * Stops discovery on each host record without waiting (false). Exceptions are only logged, so
     * shutdown of the container continues.
     */
    @PreDestroy
    private void destroyService() {
    	try {
			synchronized(hostmap){
	        	Iterator<DiscoveryHostInfo> i = hostmap.values().iterator();
	        	while(i.hasNext()) {
	        		DiscoveryHostInfo info = i.next();
	            	info.stopDiscovery(false);
	        	}
			}
    	} catch(Exception e) {
    		log.error("Can not stop discovery service", e);
    	}
    }
    
    /**
     * For example, "Discovery" becomes "Discovery_Remote".
     */
    static String getRemoteByServiceName(String serviceName) {
    	return serviceName+"_"+REMOTE_SUFFIX;
    }

    /**
     * Unlike sync, this throws away typemap before reloading. Every ServiceCache is built from
     * scratch, so requestors held by the old caches are not carried into the new ones, while
     * hostmap and its host records stay. It does not reapply notification status afterwards. It
     * returns "Ok", the error count, or "Failed " with the exception message.
     */
    @MBeanOperation(description="Use it for development only. It can cause some problems if system configuration changed.",impactType= MBeanOperation.ImpactType.ACTION)
    public synchronized String softSync(){
    	if(log.isInfoEnabled()){
    		log.info("Host discovery service: softSync() requested, serviceStatistic before:\n" + serviceStatistic());
    	}
    	try{
    		int errors = 0;
    		synchronized(hostmap){
                typemap = new HashMap<Integer, HashMap<String, ServiceCache>>();
    		}
            
    		errors = updateConfig();
			if(log.isDebugEnabled()){
				log.debug("Host discovery service: softSync(), serviceStatistic after:\n" + serviceStatistic());
			}
			return errors > 0 ? "Errors happened, see log. Error count: "+errors : "Ok";
    	}catch(Exception e){
            log.error("Host discovery service: softSync failed ", e);
            return "Failed "+e.getMessage();
    	}
    }
    
    /**
     * Mark and sweep: prepareConfUpdate clears used flags, each loader re-marks what the database
     * still lists, and deleteRemovedConfItems drops the rest. Each loader returns 0 or 1, so the
     * result counts failed loaders. Example: a TELEPHONY-only host has no DomainHost looked up, so
     * thisDL is null and cth is true; then telephonyLoadRegisterGroups, loadAudioEncoderServers,
     * loadMediaFileServers and the others each return 1.
     */
    private int updateConfig() throws NamingException, FinderException {
        int errors = 0;
    	
    	// Chooses between loading core and telephony servers for each other (true) and loadNewVoIP
    	// (false).
    	boolean isACConfigured = TelecomUtils.isAudioCodesServiceConfigured();
    	
    	HostLocal thisHL = EJBUtils.getThisHost(false);
    	DomainHostLocal thisDL = null;
        // When thisHL is null, getHostRoles catches the NullPointerException and returns an empty
        // list, and the null check below then counts the single error.
        Collection<HostRole> roles = getHostRoles(thisHL);
        boolean coreTelephonyHost = isCoreOrTelephonyHost(roles);
        
        if (null != thisHL) {
            if(roles.contains(HostRole.CORE)) {
                try {
                	// The DomainHost is looked up only for CORE hosts. A failed lookup is just
                	// logged and thisDL stays null, so role-dependent loaders report their own
                	// errors.
                	thisDL = LocalHomes.getDomainHostHome(false).findByHostId(thisHL.getId());
                }
                catch (Exception e) {
                    log.error("Host has CORE role with conf error", e);
                }
            }

            // Must run before any loader, or re-registered entries would later be cleared and
            // swept away.
            prepareConfUpdate();

            if (isACConfigured) {
            	errors += telephonyLoadCoreServers(thisDL, coreTelephonyHost);
            }
            
            errors += telephonyLoadRegisterGroups(thisDL, coreTelephonyHost);

            if (isACConfigured) {
            	errors += coreLoadTelephonyServers(thisDL, coreTelephonyHost);
            }
            
            errors += loadAudioEncoderServers(thisDL, coreTelephonyHost);
            errors += loadMediaFileServers(thisDL, coreTelephonyHost);
            errors += loadSUMServers(roles, thisDL, coreTelephonyHost);
            
            errors += loadSimulator(roles, thisDL, coreTelephonyHost);
            
            if (!isACConfigured) {
            	errors += loadNewVoIP(roles, thisDL, coreTelephonyHost);
            }
            
            errors += loadMaintenance(thisHL);
            
            errors += loadJMS(thisHL);
            errors += loadSelf(thisHL);

            // Must run after every loader has re-marked its entries; anything not marked by now is
            // scheduled for removal.
            deleteRemovedConfItems();

            return errors;
        }
        else {
            log.error("Couldn't obtain current host object.");
            
            errors++;
        }
        
        return errors;
    }    

    /**
     * Loaders use this to decide whether a missing DomainHost counts as an error or is expected
     * for the host's roles.
     */
    private static boolean isCoreOrTelephonyHost(Collection<HostRole> roles) {
    	return roles.contains(HostRole.CORE) || roles.contains(HostRole.TELEPHONY) || roles.contains(HostRole.TELEPHONY_ASTERISK);
    }
    
	/**
	 * A CORE host registers itself as an ungrouped type 1 (CORE) service. Any exception counts as
	 * one error.
	 */
	private int loadSelf(HostLocal thisHL) {
        try{
            if(thisHL.hasRole(HostRole.CORE)) {
                addService(thisHL.getName(), 1);
            }
            return 0;
        } catch(Exception e){
            log.warn("can't load self config", e);
            return 1;
        }
	}

	/**
	 * Registers the maintenance core host as the single type 1 host for every register group used
	 * by the primary telephony host, and then as an ungrouped one. If a group id was already
	 * claimed earlier in the same pass, setSingle throws; that ends the loop and counts as one
	 * error.
	 */
	private int loadMaintenanceTSRegGroups(MaintenanceGroupLocal mgroup){
		log.info("Load primary maintenance peer register groups");
		try{
            DomainHostLocal primTsDH = LocalHomes.getDomainHostHome(false).findByHostId(mgroup.getPrimaryTelephonyHost().getId());
			String mntCoreHost = mgroup.getMaintenanceCoreHost().getHostName();
			log.info("Check gorups of host " + primTsDH.getHostName());
            Collection<DomainHostBean.RegisterGroup> rglCollection = CollectionDecorator.genericsCast(primTsDH.getRegisterGroupsUsed());
            for(DomainHostBean.RegisterGroup rgl: rglCollection){
                log.info("Loading registrar group " + rgl.getName());
                addService(mntCoreHost, 1, rgl.getName());
            }
            addService(mntCoreHost, 1);
            return 0;
		}catch(Exception e){
			log.warn("can't load maintenance config", e);
			return 1;
		}
		
	}
	
	/**
	 * Registers the maintenance peer core host as ungrouped type 1 and the peer telephony host as
	 * ungrouped type 2. Only when the current host is itself a maintenance host does it go on to
	 * load the group registrations. The early returns for a missing peer or a non-maintenance host
	 * are not errors.
	 */
	private int loadMaintenance(HostLocal thisHL) {
		try{
			DomainHostLocal maintenancePeer = MaintenanceUtils.getPeerCoreHost();
			if (maintenancePeer != null){
                addService(maintenancePeer.getHost().getName(), 1);
			}
			HostLocal maintenanceTSPeer = MaintenanceUtils.getPeerTelephonyHost();
			if (maintenanceTSPeer == null){
				return 0;
			}
			addService(maintenanceTSPeer.getName(), 2);
			if(!MaintenanceUtils.isCurrentHostMaintenance()){
				return 0;
			}
			MaintenanceGroupLocal mgroup = LocalHomes.getMaintenanceGroupHome(false).findByTelephonyHost(thisHL.getId());
			return loadMaintenanceTSRegGroups(mgroup);
		}catch(Exception e){
			log.warn("can't load maintenance config", e);
			return 1;
		}
	}

	/**
	 * A CORE host with a non-blank JMS host name registers that host as type 8 (JMS). Otherwise a
	 * MESSAGING host registers itself, and any other host registers nothing. Throwable is caught,
	 * so even errors count only as one failure.
	 */
	private int loadJMS(HostLocal thisHL) {
		try{
	        // get the JMS host name
			
            String jmsHost = (thisHL.getDomainHost() != null) ? thisHL.getDomainHost().getJmsHost() : null;

            // demand the JMS host for the domain
            if(thisHL.hasRole(HostRole.CORE) && !StrUtils.isBlank(jmsHost)) {
                addService(jmsHost, 8);
            }
            else if(thisHL.hasRole(HostRole.MESSAGING)) {
                addService(thisHL.getName(), 8);
            }
            else{
                return 0;
            }
            return 0;
		}catch(Throwable e){
			log.warn("Can't load JMS configuration", e);
			return 1;
		}
	}

	/**
	 * Each core host name is used as its own group id, so every core host gets a separate
	 * single-host cache under type 1. A null DomainHost is an error only when cth is true.
	 */
	private int telephonyLoadCoreServers(DomainHostLocal thisDL, boolean cth) {
		if (null != thisDL){
			try {
                Collection<String> coreDHLCollection = CollectionDecorator.genericsCast(thisDL.getMyCoreHostNames());
                for (String hostname: coreDHLCollection) {
                    addService(hostname, 1, hostname);
                }
            }
            catch (Exception e) {
                log.error("Can not load information about CSs: ", e);
                return 1;
            }
		}
		else if (cth){
			log.error("Can not load DomainHost entity, while the role requires it.");
			return 1;
		}
		return 0;
	}

	/**
	 * The group name is the id and the group's core host is the single type 1 host for it. A group
	 * with a null core host is logged and skipped without adding to the error count.
	 */
	private int telephonyLoadRegisterGroups(DomainHostLocal thisDL, boolean cth) {
		if (null != thisDL) {
			try {
                Collection<DomainHostBean.RegisterGroup> rglCollection = CollectionDecorator.genericsCast(thisDL.getRegisterGroupsUsed());
                for(DomainHostBean.RegisterGroup rgl: rglCollection){
                    if (log.isDebugEnabled()){
                        log.debug("Loading registrar group " + rgl.getName());
                    }
                    if (rgl.getCoreHostName() != null){
                        addService(rgl.getCoreHostName(), 1, rgl.getName());
                    }else{
                        log.error("Registrar group " + rgl.getName() + " has NULL core host, skipped.");
                    }
                }
            }
            catch (Exception e) {
                log.error("Can not load information about registrar groups: ", e);
                return 1;
            }
		}
		else if (cth){
			log.error("Can not load RegisterGroup host entity, while the role requires it.");
			return 1;
		}
		return 0;
	}
	
	/**
	 * Mirrors telephonyLoadCoreServers for type 2 (TELEPHONY): each telephony host name becomes
	 * its own group id.
	 */
	private int coreLoadTelephonyServers(DomainHostLocal thisDL, boolean cth){
		if (null != thisDL){
            try {
                Collection<String> tsDHLCollection = CollectionDecorator.genericsCast(thisDL.getMyTelephonyHostNames());
                for (String hostname : tsDHLCollection) {
                    addService(hostname, 2, hostname);
                }
            }
            catch (Exception e) {
                log.error("Can not load information about TSs: ", e);
                return 1;
            }
		}
		else if (cth){
			log.error("Can not load TelephonyService host entity, while the role requires it.");
			return 1;
		}
		return 0;
	}
	
	/**
	 * Audio encoder hosts share one ungrouped type 4 cache, so they end up in a list.
	 */
	private int loadAudioEncoderServers(DomainHostLocal thisDL, boolean cth){
		if (null != thisDL){
			try {
                Collection<String> hosts = CollectionDecorator.genericsCast(thisDL.getAudioEncoderHosts());
                for (String host: hosts) {
                    addService(host, 4);
                }
            }
            catch (Exception e) {
                log.error("Can not load information about AEs: ", e);
                return 1;
            }
		}
		else if (cth){
			log.error("Can not load AudioEncoder host entity, while the role requires it.");
			return 1;
		}
		return 0;
	}
	
	/**
	 * Each media host is filed twice on the same host record: as type 3 (MEDIA_FILE) and as type 5
	 * (BANDWIDTH_SHAPER), each in its own ungrouped list.
	 */
	private int loadMediaFileServers(DomainHostLocal thisDL, boolean cth){
		if (null != thisDL){
			try {
                Collection<String> hosts = CollectionDecorator.genericsCast(thisDL.getMediaHosts());
                for (String host: hosts) {
                    addService(host, 3);
                    addService(host, 5);
                }
            }
            catch (Exception e) {
                log.error("Can not load information about MFs: ", e);
                return 1;
            }
		}
		else if (cth){
			log.error("Can not load MediaFile host entity, while the role requires it.");
			return 1;
		}
		return 0;
	}
	
	/**
	 * With a DomainHost, its SUM hosts are added to the ungrouped type 6 list, and an empty set is
	 * only logged. Without one, a REPORTING host adds every SUM host from the rank table whose
	 * provider id equals this host's provider id; other hosts count an error only when cth is
	 * true.
	 */
	private int loadSUMServers(Collection<HostRole> roles, DomainHostLocal thisDL, boolean cth){
		if (null != thisDL){
			try {
                Collection<String> hosts = CollectionDecorator.genericsCast(thisDL.getSumHosts());
				if(!hosts.isEmpty()) {
	                for (String host: hosts) {
	                    addService(host, 6);
	                }
				}else if(log.isInfoEnabled()){
					log.info("This host has no SUM hosts assigned.");
				}
            }
            catch (Exception e) {
                log.error("Can not load information about SUMs: ", e);
                return 1;
            }
		}
		else{
			if (roles.contains(HostRole.REPORTING)){
				// The transaction is committed only after the loop completes, and ended in the
				// finally block whether the loop succeeded or failed.
				Transaction tx = TransactionUtils.beginJoinableTransaction();
				try {
                    Collection<SumHostRankLocal> sumHostCol =
                            CollectionDecorator.genericsCast(LocalHomes.getSumHostRankHome(false).findAll());
                    for (SumHostRankLocal sum : sumHostCol) {
						if(EJBUtils.getThisProviderId().equals(sum.getSumHost().getProvider().getId())) {
							addService(sum.getSumHost().getName(), 6);
						}
					}
					tx.commit();
				}
				catch (Exception e) {
					log.error("Can not load information about all SUMs: ", e);
					return 1;
				}
				finally{
					tx.end();
				}
			}
			else if (cth){
				log.error("Can not load SUM host entity, while the role requires it.");
				return 1;
			}
		}
		return 0;
	}
	
	/**
	 * Applies only to hosts that have both TELEPHONY and CORE but not TELEPHONY_ASTERISK, which
	 * keeps it apart from the hosts loadSimulator enables. The default host name is registered as
	 * a single type 1 and type 2 group keyed by that name. Failures inside addDefaultCoreHost and
	 * addDefaultTelephonyHost are swallowed there, so only a failure to obtain the name counts as
	 * an error.
	 */
	private int loadNewVoIP(Collection<HostRole> roles, DomainHostLocal thisDL, boolean cth){
		if (null != thisDL){
			try {
				if (roles.contains(HostRole.TELEPHONY) && roles.contains(HostRole.CORE) && !roles.contains(HostRole.TELEPHONY_ASTERISK)) {
					defHostName = ChannelRegistrar.getDefaultCSHostname();
					isDefaultHostEnabled = true;
					addDefaultCoreHost(defHostName);
					addDefaultTelephonyHost(defHostName);
				}
			}
			catch (Exception e) {
				log.error("Configuration problem:", e);
				return 1;
			}
		}
		else if (cth){
			log.error("Can not load NewVoIP host entity, while the role requires it.");
			return 1;
		}
		return 0;
	}
	
	/**
	 * Resets the default-host flag on every pass and enables it again only for TELEPHONY_ASTERISK
	 * hosts. The default name is read even when it ends up unused.
	 */
	private int loadSimulator(Collection<HostRole> roles, DomainHostLocal thisDL, boolean cth){
		if (null != thisDL){
			try {
				isDefaultHostEnabled = false;
				defHostName = ChannelRegistrar.getDefaultCSHostname();
				if (roles.contains(HostRole.TELEPHONY_ASTERISK)) {
					log.info("Allow default group registration for Asterisk");
					isDefaultHostEnabled = true;
				}
				if (isDefaultHostEnabled) {
					addDefaultCoreHost(defHostName);
					addDefaultTelephonyHost(defHostName);
				}
			}
			catch (Exception e) {
				log.error("Configuration problem:", e);
				return 1;
			}
		}
		else if (cth){
			log.error("Can not load Simulator host entity, while the role requires it.");
			return 1;
		}
		return 0;
	}
	
	/**
	 * A RuntimeException, including the one thrown for a null host, is logged and gives an
	 * immutable empty list, which callers treat as "no roles".
	 */
	private Collection<HostRole> getHostRoles(HostLocal aThisHL) {

		try {
			return CollectionDecorator.genericsCast(aThisHL.getRoleEnums());
		} catch (RuntimeException re) {
			log.error("configuration:", re);
		}
		
		return Collections.emptyList();

	}
	
	/**
	 * Clears the used mark on every host record, and through ServiceCache.resetUsed on every
	 * cached value. The cache objects keep their own flags.
	 */
	private void prepareConfUpdate(){
		synchronized(hostmap) {
        	for(DiscoveryConfRecord rec : hostmap.values()){
        		rec.resetUsed();
        	}
        	
        	for (HashMap<String, ServiceCache> types : typemap.values()) {
        		for (DiscoveryConfRecord rec : types.values()){
        			rec.resetUsed();
        		}
        	}
		}
	}
	
	/**
	 * Works in three phases under the hostmap lock. For each unused host it queues a task that
	 * stops discovery and reports the host down. Each cache then queues removal of its unused
	 * values. Finally a second task per unused host removes the host from hostmap. Each task takes
	 * hostmap again and re-checks isUsed, so a host re-marked by a later sync before the task runs
	 * is left alone.
	 */
	private void deleteRemovedConfItems(){
		synchronized(hostmap) {
			Iterator<Map.Entry<String, DiscoveryHostInfo>> hostmapIter = hostmap.entrySet().iterator();
			while(hostmapIter.hasNext()) {
				Map.Entry<String, DiscoveryHostInfo> entry = hostmapIter.next();
				if (!entry.getValue().isUsed()) {
					if(log.isInfoEnabled()){
						log.info("Scheduled to remove host "+entry.getKey());
					}
					// Captured by the task, which looks the key up again instead of using the
					// entry it was created from.
					final String hostToRemove = entry.getKey();
					entry.getValue().execute(new Runnable(){
						@Override
						public void run() {
							synchronized(hostmap) {
								DiscoveryHostInfo info = hostmap.get(hostToRemove);
								if (info != null && !info.isUsed()) {
									info.stopDiscovery(false);
									info.informHostDown();
								}
							}
						}
					});
				}
			}
			
			// Each cache decides on its own which values are unused and queues their destruction.
			Iterator<Map.Entry<Integer, HashMap<String, ServiceCache>>> typemapIter = typemap.entrySet().iterator();
			while(typemapIter.hasNext()) {
				Map.Entry<Integer, HashMap<String, ServiceCache>> typeEntry = typemapIter.next();
				
				Iterator<Map.Entry<String, ServiceCache>> serviceTypeIter = typeEntry.getValue().entrySet().iterator();
				while(serviceTypeIter.hasNext()) {
					Map.Entry<String, ServiceCache> service = serviceTypeIter.next();
					
					service.getValue().scheduleDeleteRemovedConfItems();
				}
			}
			
			// A second pass, so the removal tasks are queued after the tasks for stopping hosts
			// and removing cache values.
			hostmapIter = hostmap.entrySet().iterator();
			while(hostmapIter.hasNext()) {
				Map.Entry<String,DiscoveryHostInfo> entry = hostmapIter.next();
				if (!entry.getValue().isUsed()) {
					final String hostToRemove = entry.getKey();
					entry.getValue().execute(new Runnable(){
						@Override
						public void run() {
							synchronized(hostmap) {
								DiscoveryHostInfo info = hostmap.get(hostToRemove);
								if (info != null && !info.isUsed()) {
									hostmap.remove(hostToRemove);
									if(log.isInfoEnabled()){
										log.info("Removed host "+hostToRemove);
									}
								}
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Keeps the existing caches, so subscriptions held by them survive, and afterwards calls
	 * updateAllowNotifications with the current status so host records created in this pass follow
	 * it. It returns "Ok", "Errors happened..." with the count, or "Failed " with the exception
	 * message. It shares the instance lock with softSync and addSubscribeByHost.
	 */
	@Override
	@MBeanOperation(description = "Updates configuration from database.", impactType = MBeanOperation.ImpactType.ACTION)
	public synchronized String sync(){
		if(log.isInfoEnabled()){
			log.info("Host discovery service: sync() requested, serviceStatistic before:\n" + serviceStatistic());
		}
		try {
			int errors = 0;
			
	    	errors = updateConfig();
			if(log.isDebugEnabled()){
				log.debug("Host discovery service: sync(), serviceStatistic after:\n" + serviceStatistic());
			}
			// preserve current status
			updateAllowNotifications(getServerStatus());
			
			return errors > 0 ? "Errors happened, see log. Error count: "+errors : "Ok";
		}
		catch (Exception e) {
			log.error("Host discovery service: sync failed ", e);
            return "Failed "+e.getMessage();
		}
	}
	
	/**
	 * A remote caller gets the marker stored under its own name if one exists; otherwise, and for
	 * the local name or null, it gets the local start time, and 0 if neither is set. Example:
	 * after informHostDown("b") stores a marker of 1000, getStartTime("b") returns 1000 even while
	 * the local status is NOT READY.
	 */
	@Override
	@MBeanOperation(description = "Remote function for server status check (get start time for remote server)",impactType= MBeanOperation.ImpactType.ACTION, loggingSettings = MBeanOperation.LoggingSettings.NONE)
	public long getStartTime(@MBeanParameter(name="remoteHostname", description="Request source host") String remoteHostname){
		Long startTime = null;
		// The local name is excluded, so a request naming this host always falls back to the null
		// entry.
		if (!localhost.equals(remoteHostname)) {
			startTime = startTimeMap.get(remoteHostname);
		}
		if (startTime == null) { // return start time for local server
			startTime = startTimeMap.get(null);
		}
		return startTime != null ? startTime.longValue() : 0;
	}

	/**
	 * READY stores the current SystemTime in milliseconds and NOT READY stores 0; getServerStatus
	 * relies on that, since 0 means not ready. Every host record is then allowed or denied
	 * notifications to match.
	 */
	@MBeanOperation(description="Sets system status",impactType= MBeanOperation.ImpactType.ACTION)
	public void setServerStatus(@MBeanParameter(name="newStatus", description="up = true, down = false") boolean newStatus) {
		log.error("Local system " + localhost + " status is " + (newStatus ? "READY" : "NOT READY"));
		Long startTime = new Long(newStatus ? SystemTime.asMillis() : 0);
		startTimeMap.put(null, startTime);
		updateAllowNotifications(newStatus);
	}
	
	/**
	 * Stamps the remote host with the current wall-clock time and then calls informHostDown, which
	 * stamps it again and reports the host down. A host missing from hostmap is only logged.
	 */
	@MBeanOperation(description="Resets system status for special hostname",impactType= MBeanOperation.ImpactType.ACTION)
	public void resetSpecialServerStatus(@MBeanParameter(name="remoteHostname", description="Remote host name") String remoteHostname) {
		Long startTime = new Long(System.currentTimeMillis());
		resetSpecialServerStatus(remoteHostname, startTime);
		try {
			informHostDown(remoteHostname); // notify about problems
		} catch (Exception e) {
			log.error("Can not find service in discovery to notify about connection lost: ", e);
		}
	}
	
	/**
	 * True only when the local start time stored under the null key is non-zero.
	 */
	@MBeanOperation(description="Gets system status", impactType= MBeanOperation.ImpactType.ACTION)
	public boolean getServerStatus() {
		return getStartTime(null) != 0;
	}

	/**
	 * Maps the type codes from the class comment to names for logs and statistics. An unknown code
	 * is logged with a stack trace and returns "Unknown"; a null argument throws
	 * NullPointerException when it is unboxed for the switch.
	 */
	public String getServiceName(Integer i){
		switch(i){
		case 1: return "CORE";
		case 2: return "TELEPHONY";
		case 3: return "MEDIA_FILE";
		case 4: return "AUDIO_ENCODER";
		case 5: return "BANDWIDTH_SHAPER";
		case 6: return "SUM";
		case 7: return "SUM_ALL";
		case 8: return "JMS";
		default:
            log.error("Unexpected service type "+i, new Throwable());
			return "Unknown";
		}
	}

	/**
	 * Lists each host with its DiscoveryHostInfo text, then each type with its caches. The hostmap
	 * lock is not taken.
	 */
	@MBeanOperation(description = "Get service statistic.", impactType = MBeanOperation.ImpactType.ACTION)
	public String serviceStatistic(){
		StringBuffer buf = new StringBuffer();
		buf.append("Servers:\n");
    	Iterator<String> i = hostmap.keySet().iterator();
    	while(i.hasNext()) {
    		String host = i.next();
    		DiscoveryHostInfo info = hostmap.get(host);
    		buf.append(host).append(" {").append(info.toString()).append("}\n");
    	}
    	buf.append("Total: ").append(hostmap.size()).append(" servers\n");
    	buf.append("Types: {\n");
    	Iterator<Integer> typeIter = typemap.keySet().iterator();
    	while (typeIter.hasNext()) {
    		Integer type = typeIter.next();
    		buf.append("{type=").append(getServiceName(type));
    		buf.append(", service=").append(typemap.get(type).toString()).append("}\n");
    	}
    	buf.append("}\n");
    	return buf.toString();
	}
	
	/**
	 * Clears without waiting for host records to stop.
	 */
	@MBeanOperation(description = "Clear host discovery info.", impactType = MBeanOperation.ImpactType.ACTION)
	public void resetService() {
		doResetService(false);
	}

	/**
	 * Stops every host record, passing the wait flag through, and then replaces both maps with
	 * empty ones, so all caches, requestors and host records are dropped until the next sync
	 * rebuilds them.
	 */
	void doResetService(boolean wait) {
		synchronized(hostmap){
        	Iterator<DiscoveryHostInfo> i = hostmap.values().iterator();
        	while(i.hasNext()) {
        		DiscoveryHostInfo info = i.next();
            	info.stopDiscovery(wait);
        	}
            typemap = new HashMap<Integer, HashMap<String, ServiceCache>>();
            hostmap = new HashMap<String, DiscoveryHostInfo>();
		}
	}
    
	/**
	 * Throws HostDiscoveryException for a host that is not in hostmap; the lookup takes no lock.
	 */
	public void informHostUP(String remoteHost) throws HostDiscoveryException {
    	DiscoveryHostInfo info = hostmap.get(remoteHost);
        if (info == null) {
            throw new HostDiscoveryException("Can not find host "+remoteHost);
        }
        info.informHostUP();
	}

	/**
	 * The marker is written before the lookup, so it is stored even when the host is unknown and
	 * the exception is thrown. From then on getStartTime for that host name returns this marker
	 * instead of the local start time.
	 */
	public void informHostDown(String remoteHost) throws HostDiscoveryException {
		Long startTime = new Long(System.currentTimeMillis()); // temporary marker
		resetSpecialServerStatus(remoteHost, startTime);

		DiscoveryHostInfo info = hostmap.get(remoteHost);
        if (info == null) {
            throw new HostDiscoveryException("Can not find host "+remoteHost);
        }
        log.error("Data flow with "+remoteHost+" failed.");
        info.informHostDown();
	}

	/**
	 * Replaces any previous marker for that host name. Passing null as the name overwrites the
	 * local start time.
	 */
	public void resetSpecialServerStatus(String remoteHostname, Long startTime) {
		startTimeMap.put(remoteHostname, startTime);
	}
	
	/**
	 * Attaches the requestor directly to the host record under the given type. No ServiceCache
	 * records it, so cache replacement and destruction never move or remove it. The host must
	 * already be in hostmap, which means a sync must have registered it.
	 */
	public synchronized void addSubscribeByHost(String hostname, Integer hostType, HostDiscoveryListener requestor) throws HostDiscoveryException {
		synchronized(hostmap){
            DiscoveryHostInfo info = hostmap.get(hostname);
            if (info == null) {
                throw new HostDiscoveryException("Can not find host "+hostname);
            }
            info.addRequestor(hostType, requestor);
		}
	}
	
	/**
	 * Subscribes to the single group cache for this type and id; an unknown type or id throws. The
	 * cache remembers the requestor, so setSingle can move it to a replacement host later.
	 */
	public void addSubscribeById(String id, Integer type, HostDiscoveryListener requestor) throws HostDiscoveryException {
		synchronized(hostmap){
            HashMap<String, ServiceCache> serviceTypes = typemap.get(type);
            if (serviceTypes == null) {
                throw new HostDiscoveryException("Can not subscribe, wrong service type");
            }
            ServiceCache sc = serviceTypes.get(id);
            if (sc == null) {
                throw new HostDiscoveryException("Can not subscribe, wrong service id");
            }
            sc.subscribeAll(requestor);
		}
	}
	
	/**
	 * Subscribes to every cache of the type, for example all audio encoder hosts for type 4. Hosts
	 * that a later sync appends to a list cache do not receive this requestor; only a single host
	 * that replaces another inherits requestors, through resubscribe.
	 */
	public void addSubscribeByType(Integer type, HostDiscoveryListener requestor) throws HostDiscoveryException {
		synchronized(hostmap){
            HashMap<String, ServiceCache> serviceTypes = typemap.get(type);
            if (serviceTypes == null) {
                throw new HostDiscoveryException("Can not subscribe, service type wasn't initialized.");
            }
            for (ServiceCache sc : serviceTypes.values()){
            	sc.subscribeAll(requestor);
            }
		}
	}
	
	/**
	 * Ungrouped form: the host joins the list kept under NO_GROUPING for this type.
	 */
	private void addService(String hostname, Integer type) throws HostDiscoveryException {
		addService(hostname, type, NO_GROUPING);
	}
	
	/**
	 * Files the host under typemap[type][id] while holding the hostmap lock. Example:
	 * addService("ms1", 3) followed by addService("ms1", 5) gives one host record and two
	 * ungrouped caches. Mixing grouped and ungrouped use for the same type and id makes the cache
	 * throw HostDiscoveryException.
	 */
	private void addService(String hostname, Integer type, String id) throws HostDiscoveryException {
		if(log.isDebugEnabled()){
			log.debug("Adding service "+getServiceName(type)+" on host "+hostname+" id="+id);
		}
        synchronized(hostmap){
            DiscoveryHostInfo info = hostmap.get(hostname);
            boolean newInfo = false;
            if(info == null) {
            	// The first sight of a host name creates its record through the context and starts
            	// discovery on it right away.
            	info = context.getDiscoveryHostInfo(log, hostname, type, this);
            	hostmap.put(hostname, info);
            	info.startDiscovery();
            	newInfo = true;
            }
            // Marks the host as still configured so deleteRemovedConfItems keeps it.
            info.setUsed();
            HashMap<String, ServiceCache> serviceTypes = typemap.get(type);
            if (serviceTypes == null) {
                serviceTypes = new HashMap<String, ServiceCache>();
                typemap.put(type, serviceTypes);
            }
            ServiceCache sc = serviceTypes.get(id);
            if (sc == null) {
                sc = new ServiceCache(type);
                serviceTypes.put(id, sc);
            }
    		// Identity comparison: only the NO_GROUPING constant itself selects list mode, while
    		// host names and group names select single mode.
    		if (id == NO_GROUPING) {
    			sc.addService(info);
    		}
    		else{
    			sc.setSingle(info);
    		}
    		// propagate current server state at the end
            if(newInfo && getServerStatus()) {
            	// Only a new record needs this, because existing records already follow status
            	// changes through updateAllowNotifications.
            	info.allowNotification();
            }
        }
	}
	
	/**
	 * Shortcut for the ungrouped cache of a type.
	 */
	private <T> T findMBeanInterface(String objectName, Class<T> mbeanInterfaceClass, Integer type){
		return findMBeanInterface(objectName, mbeanInterfaceClass, type, NO_GROUPING);
	}

	/**
	 * Returns null when no cache exists for the type and id, or when no host in the cache is up.
	 * typemap is read without the hostmap lock.
	 */
	private <T> T findMBeanInterface(String objectName, Class<T> mbeanInterfaceClass, Integer type, String id){
		ServiceCache sc = null;
    	HashMap<String, ServiceCache> serviceList = typemap.get(type);
    	if(serviceList != null) {
    		sc = serviceList.get(id);
    	}
    	if(sc != null){
    		return sc.findMBeanInterface(objectName, mbeanInterfaceClass);
    	} else if(log.isDebugEnabled()){
            log.debug("HostDiscoveryService: no service cache for "+id);
        }
    	return null;
	}
	
	/**
	 * Shortcut for the ungrouped cache of a type.
	 */
	private <T> List<Pair<String, T>> getAllMBeanServices(String objectName, Class<T> mbeanInterfaceClass, Integer type){
		return getAllMBeanServices(objectName, mbeanInterfaceClass, type, NO_GROUPING);
	}

	/**
	 * Returns an empty list when no cache exists. Otherwise it returns one pair per host, where a
	 * down host gets a null proxy.
	 */
	private <T> List<Pair<String, T>> getAllMBeanServices(String objectName, Class<T> mbeanInterfaceClass, Integer type, String id){
		ServiceCache sc = null;
    	HashMap<String, ServiceCache> serviceList = typemap.get(type);
    	if(serviceList != null) {
    		sc = serviceList.get(id);
    	}
    	if(sc != null){
    		return sc.getAllMBeanServices(objectName, mbeanInterfaceClass);
    	} else if(log.isDebugEnabled()){
            log.debug("HostDiscoveryService: no service cache for "+id);
        }
    	return Collections.emptyList();
	}

	/**
	 * Gathers (host name, isUp) pairs from every type 8 (JMS) cache. The initial capacity is the
	 * number of caches, not the number of hosts.
	 */
	public Collection<Pair<String, Boolean>> getJMSStatus() {
		HashMap<String, ServiceCache> serviceList = typemap.get(8);
		if(serviceList == null){
			return Collections.emptyList();
		}
		ArrayList<Pair<String, Boolean>> ret = new ArrayList<Pair<String,Boolean>>(serviceList.size());
		for(ServiceCache sc : serviceList.values()){
			ret.addAll(sc.getJMSStatus());
		}
		return ret;
	}

	public void subscribeAudioEncoderService(HostDiscoveryListener requestor) throws HostDiscoveryException {
		addSubscribeByType(4, requestor);
	}

	public void subscribeMediaFileService(HostDiscoveryListener requestor) throws HostDiscoveryException {
		addSubscribeByType(3, requestor);
	}

	/**
	 * Subscribes on the host record itself, unlike subscribeCSGroup, which goes through a group
	 * cache.
	 */
	@Override
	public void subscribeCS(String hostname, HostDiscoveryListener requestor) throws HostDiscoveryException {
		addSubscribeByHost(hostname, 1, requestor);
	}
	
	public void subscribeCSGroup(String groupId, HostDiscoveryListener requestor) throws HostDiscoveryException {
		addSubscribeById(groupId, 1, requestor);
	}

	public void subscribeTSService(String hostname, HostDiscoveryListener requestor) throws HostDiscoveryException {
		addSubscribeByHost(hostname, 2, requestor);
	}
	
	public void subscribeSUMServices(HostDiscoveryListener requestor) throws HostDiscoveryException {
		addSubscribeByType(6, requestor);
	}
	
	public void subscribeSUMServicesAll(HostDiscoveryListener requestor) throws HostDiscoveryException {
		addSubscribeByType(7, requestor);
	}
	
	public void subscribeJMS(String hostname, HostDiscoveryListener requestor) throws HostDiscoveryException {
		addSubscribeByHost(hostname, 8, requestor);
	}
    
    /**
     * Returns the proxy of the first up host in the ungrouped type 4 list, or null.
     */
    public AudioEncoderServiceMBean getAudioEncoderService(){
		return findMBeanInterface(
                "five9.inf:service=AudioEncoder",
                AudioEncoderServiceMBean.class,
                4);
	}
	
    /**
     * Returns the proxy of the first up host among the type 3 hosts, which loadMediaFileServers
     * registers on media hosts.
     */
    @MBeanOperation(description = "get media file service object", impactType = MBeanOperation.ImpactType.ACTION)
	@Override
    public MediaFileServiceMBean getMediaFileService(){
		return findMBeanInterface(
                "five9.inf:service=MediaFile", MediaFileServiceMBean.class,
                3);
	}
	
	/**
	 * Type 5 is registered on the same media hosts as type 3.
	 */
	public BandwidthShaperServiceMBean getBandwidthShaperService(){
		return findMBeanInterface(
                "five9.inf:service=BandwidthShaper",
                BandwidthShaperServiceMBean.class,
                5);
	}
	
	/**
	 * Pairs come in the cache's list order. addService moves a re-registered host to the end, so a
	 * list [a,b,c] re-registered as c then a becomes [b,c,a], and once unused b is removed it
	 * becomes [c,a].
	 */
	public List<Pair<String,ScheduledUpdateManagerServiceMBean>> getSumMBeansRanked(){
		return getAllMBeanServices(
                "five9.scheduler:service=ScheduledUpdateManager",
                ScheduledUpdateManagerServiceMBean.class,
                6);
	}
	
	/**
	 * Keeps only the pairs whose host name is among the SUM names the context reports for the
	 * domain; the ranked order of the remaining pairs is kept.
	 */
	public List<Pair<String, ScheduledUpdateManagerServiceMBean>> getSumMBeansRankedForDomain(Long domainId) {
		Collection<String> sumsForDomain = context.getSumsForDomain(domainId);
		return getAllMBeanServices(
                "five9.scheduler:service=ScheduledUpdateManager",
                ScheduledUpdateManagerServiceMBean.class,
				6).stream()
				.filter(sumPair -> sumsForDomain.contains(sumPair.first))
				.collect(Collectors.toList());
	}

	/**
	 * Registers as type 7 (SUM_ALL) every SUM host name in the rank table whose host has the SUM
	 * role. Names without the role are warned about and skipped, and errors are only logged.
	 * Because updateConfig never re-adds type 7, the next sync finds these values unused and
	 * schedules their removal.
	 */
	@MBeanOperation(description = "Tells service to start monitoring of all SUM servers regardless of assignment.", impactType = MBeanOperation.ImpactType.ACTION)
	public void monitorAllSums() {
		try (Transaction tx = context.getTransactionUtils().beginJoinableTransactionThis()) {
            Collection<String> sumCol = CollectionDecorator.genericsCast(
                    context.getLocalHomes().getSumHostRankHomeThis(false).findAllSumHostsNames());
            for (String sum : sumCol) {
                if (context.getLocalHomes().getHostHomeThis(false).findByName(sum).hasRole(HostRole.SUM)) {
                    addService(sum, 7);
                }
                else{
                    log.warn("Host "+sum+" is referenced in domain_host_sum_host_ranks, but has no SUM role");
                }
			}
			tx.commit();
		}
		catch (Exception e) {
			log.error("Can not load information about all SUMs: ", e);
		}
	}
	
	public List<Pair<String,ScheduledUpdateManagerServiceMBean>> getSumMBeansAll(){
		return getAllMBeanServices(
                "five9.scheduler:service=ScheduledUpdateManager",
                ScheduledUpdateManagerServiceMBean.class,
                7);
	}
	
	/**
	 * The host name doubles as the group id of a single type 1 cache. HostDiscoveryException, for
	 * example a group already claimed in this pass, is logged only at debug level, and nothing
	 * propagates to callers.
	 */
	@MBeanOperation(description = "Add self host as core server for Asterisk configuration", impactType = MBeanOperation.ImpactType.ACTION)
    public void addDefaultCoreHost(@MBeanParameter(name="coreHostName", description="default core host name") String coreHostName) {
        try{
        	log.info("Add host " + coreHostName + " as default core server");
            addService(coreHostName, 1, coreHostName);
        }catch(HostDiscoveryException e){
            if(log.isDebugEnabled()){
                log.debug("Expected exception caught ", e);
            }
        }catch(Exception e){
            log.error("Failed to add self host as core server", e);
        }
    }
	
	/**
	 * Same as addDefaultCoreHost but for type 2.
	 */
	@MBeanOperation(description = "Add self host as core server for Asterisk configuration", impactType = MBeanOperation.ImpactType.ACTION)
    public void addDefaultTelephonyHost(@MBeanParameter(name="hostName", description="Default telephony host name") String hostName) {
        try{
        	log.info("Add host " + hostName + " as default telephony server");
            addService(hostName, 2, hostName);
        }catch(HostDiscoveryException e){
            if(log.isDebugEnabled()){
                log.debug("Expected exception caught ", e);
            }
        }catch(Exception e){
        	log.error("Failed to add self host as telephony server", e);
        }
    }
	
	String getLocatorString(String subsystem) {
		return "rmi://0.0.0.0:" + getRemotingPort() + "/" + subsystem + "/?timeout=" + getHeartBeatConnectionTimeout() +
			"&ts=" + context.currentTimeMillis();
	}
    
    /**
     * Start is retried only on ExportException; other exceptions propagate at once. The locator
     * and client proxy are fetched only after a successful start.
     */
    private void initRemoting() throws Exception {
        String subsystem = getRemoteByServiceName(HostDiscoveryService.SERVICE_NAME);
        
        remotingServer = context.createTransporterServer(getLocatorString(subsystem), this);
        
        boolean started = false;
        int times = 1;
        
        while (!started) {
        	try {
        		remotingServer.start();
        		started = true;
        	} catch (ExportException e) {
        		if (log.isDebugEnabled())
        			log.debug("Error starting remoting server " + times + " times", e);

        		// times starts at 1, so 50 failed attempts with 49 sleeps of 500 ms (24.5 s) come
        		// before the last exception is rethrown.
        		if (++times > 50)
        			throw e;
        		
        		Thread.sleep(500);
        	}
        }
        
        remotingLocator = context.getRemotingLocator(subsystem);
        remotingClient = context.getRemotingClient(remotingLocator);
    }

	/**
	 * Proxy to this host's own remoting subsystem; null until initRemoting has run.
	 */
	@Override
    @MBeanOperation(description = "Get remoting client", loggingSettings = MBeanOperation.LoggingSettings.NONE)
    public HostDiscoveryServiceMBean getRemotingClient() {
        return remotingClient;
    }

	/**
	 * Null until initRemoting has run.
	 */
	@MBeanOperation(description = "Remoting locator of this host", impactType = MBeanOperation.ImpactType.INFO)
	public String showRemotingLocator() {
		return remotingLocator;
	}
	
	/**
	 * The server already started keeps the port it was bound with.
	 */
	@MBeanAttribute
	public void setRemotingPort(int port) {
		this.remotingPort = port;
	}
	@MBeanAttribute(description="Remoting port")
	public int getRemotingPort() {
		return remotingPort;
	}
	
	/**
	 * One line per server invoker known to the JBoss Remoting InvokerRegistry, showing the invoker
	 * and its locator.
	 */
	@MBeanOperation(description = "Connected JBoss Remoting server invoker", impactType = MBeanOperation.ImpactType.INFO)
	public String showRemotingServerInvokers() {
		StringBuilder res = new StringBuilder();
		for (ServerInvoker i : InvokerRegistry.getServerInvokers()) {
			res.append(i).append(" : ").append(i.getLocator()).append("\n");
		}
		return res.toString();
	}

	@MBeanOperation(description = "Local JVM JBoss Remoting server locators", impactType = MBeanOperation.ImpactType.INFO)
	public String showLocalJVMRemotingServerLocators() {
		StringBuilder res = new StringBuilder();
		for (InvokerLocator i : InvokerRegistry.getRegisteredServerLocators()) {
			res.append(i.toString()).append("\n");
		}
		return res.toString();
	}
	
	/**
	 * One line per client invoker in the registry, with its locator.
	 */
	@MBeanOperation(description = "Connected JBoss Remoting client invokers", impactType = MBeanOperation.ImpactType.INFO)
	public String showRemotingClientInvokers() {
		StringBuilder res = new StringBuilder();
		for (ClientInvoker i : InvokerRegistry.getClientInvokers()) {
			res.append(i).append(" : ").append(i.getLocator()).append("\n");
		}
		return res.toString();
	}

	/**
	 * Holds the hosts for one (type, group id) pair in one of two exclusive modes: single, one
	 * ServiceCacheValue for a grouped id, or list, ordered values for NO_GROUPING. Mixing the
	 * modes throws HostDiscoveryException. As an inner class it locks on the outer hostmap and
	 * logs through the outer log.
	 */
	public class ServiceCache extends DiscoveryConfRecord {
		
    	/**
    	 * Binds one host record to the enclosing cache. It registers itself with the host on
    	 * creation and keeps the requestors it attached, so destroy can detach exactly those.
    	 */
    	public class ServiceCacheValue extends DiscoveryConfRecord {
    		private DiscoveryHostInfo info = null;
    		private Object serviceMutex = new Object();
            /**
             * A single list that resubscribe can hand over from a replaced value to its successor.
             */
            private ArrayList<HostDiscoveryListener> fMyRequestors  = new ArrayList<HostDiscoveryListener>();
    		
    		ServiceCacheValue(DiscoveryHostInfo info){
    			this.info = info;
    			info.addService(this);
    		}
    		
    		public DiscoveryHostInfo getInfo(){
    			return info;
    		}
			
			public String getHostname(){
				return info != null ? info.getHostname() : null;
			}
			
            /**
             * Returns a proxy only while the host record reports the host up; otherwise it returns
             * null so callers move on to the next host.
             */
            public <T> T findMBeanInterface(String objectName, Class<T> mbeanInterfaceClass){
                synchronized (serviceMutex) {
                    if (info.isUp()) {
                        return MBeanUtils.getInterface(info.getHostname(), objectName, mbeanInterfaceClass);
                    }
                }
                return null;
            }
            
            /**
             * Host name followed by " up" or " down".
             */
            @Override
            public String toString() {
            	StringBuffer buf = new StringBuffer();
            	buf.append(info.getHostname());
            	if (info.isUp()) {
            		buf.append(" up");
            	}
            	else {
            		buf.append(" down");
            	}
            	return buf.toString();
            }
            
    		/**
    		 * The cache's type is the key the host record stores the requestor under.
    		 */
    		public void subscribe(HostDiscoveryListener requestor){
    			info.addRequestor(type, requestor);
				fMyRequestors.add(requestor);
    		}
    		
			/**
			 * Takes over the old value's list object and registers each requestor with this
			 * value's host. It is meant to follow old.destroy, which removed them from the old
			 * host.
			 */
			public void resubscribe(ServiceCacheValue old){
				fMyRequestors = old.fMyRequestors;
				for(HostDiscoveryListener requestor : fMyRequestors){
					info.addRequestor(type, requestor);
				}
			}
			
			/**
			 * Removes only requestors added through this value; requestors attached through
			 * addSubscribeByHost stay on the host record.
			 */
			public void destroy(){
				for(HostDiscoveryListener requestor : fMyRequestors){
					info.removeRequestor(type, requestor);
				}
	            info.removeService(this);
			}
    	}
    	
    	/**
    	 * Clears the flags of the held values rather than the cache's own flag.
    	 */
    	@Override
    	public void resetUsed(){
    		if (singleHost != null) {
    			singleHost.resetUsed();
    		}else{
    			synchronized(hostList){
		    		for(ServiceCacheValue val: hostList){
		    			val.resetUsed();
		    		}
    			}
    		}
    	}
    	
    	
        /**
         * volatile lets threads that read without a lock see the latest list or single value.
         * hostList is created once per cache, while singleHost is swapped by setSingle and cleared
         * by the removal task.
         */
        private volatile List<ServiceCacheValue> hostList = null;
        private volatile ServiceCacheValue singleHost = null;

        Integer type = null;

        public ServiceCache(Integer type){
            this.type = type;
        }

       	/**
       	 * Cases: a list already exists, so throw; the current single value was already claimed in
       	 * this pass, so throw; the same host is unused, so re-mark it; a different host replaces
       	 * the old one, moving its requestors; no value yet, so create one. Example: group "g1"
       	 * moves from cs1 to cs2, so on the next sync listeners on cs1 are detached and attached to
       	 * cs2.
       	 */
       	public void setSingle(DiscoveryHostInfo info) throws HostDiscoveryException {
       		if (hostList != null){
    			throw new HostDiscoveryException("Can not register single : already not grouped");
       		}
       		if (singleHost != null){
       			// see if its used and the same server
       			if (singleHost.isUsed()){
       				throw new HostDiscoveryException("Can not register single service with the same group");
       			}else if (singleHost.getInfo() == info) {
       				singleHost.setUsed();
       				setUsed();
       			}else{
           			ServiceCacheValue old = singleHost;
           			old.destroy();
           			singleHost = new ServiceCacheValue(info);
       				setUsed();
           			singleHost.resubscribe(old);
       			}
       		}else{
       			singleHost = new ServiceCacheValue(info);
   				setUsed();
       		}
       	}
       	
        /**
         * A host already in the list is moved to the end and re-marked, so repeated syncs do not
         * create duplicates; otherwise a new value is appended.
         */
        public void addService(DiscoveryHostInfo info) throws HostDiscoveryException {
        	if (singleHost != null){
        		throw new HostDiscoveryException("Can not register service with and w/o group");
        	}
            // Created lazily before the lock, because the list object itself is the lock for later
            // changes.
            if(hostList == null){
                hostList = new ArrayList<ServiceCacheValue>();
            }
    		synchronized(hostList){
    			for(int i=0; i < hostList.size(); i++){
    				ServiceCacheValue scv = hostList.get(i);
    				if (scv.getInfo() == info) {
    					hostList.remove(i);
    					hostList.add(scv); // move to the end of list
    					scv.setUsed();
    					return;
    				}
    			}
    			ServiceCacheValue scv = new ServiceCacheValue(info);
    			hostList.add(scv);
    		}
        }

        /**
         * A list that was never populated throws, so the caller learns nobody was subscribed.
         */
        public void subscribeAll(HostDiscoveryListener requestor) throws HostDiscoveryException {
        	if (singleHost != null) {
        		singleHost.subscribe(requestor);
        	}
        	else {
                if(hostList == null) {
                    throw new HostDiscoveryException("Can not subscribe, no host found");
                }
        		synchronized(hostList){
        			for (ServiceCacheValue val : hostList) {
        				val.subscribe(requestor);
        			}
        		}
        	}
        }

        /**
         * Returns the first up host's proxy in list order, or the single host's. Any exception is
         * logged and gives null.
         */
        public <T> T findMBeanInterface(String objectName, Class<T> mbeanInterfaceClass){
            try{
            	T mbean = null;
            	if (singleHost == null) {
            		synchronized(hostList){
            			for (ServiceCacheValue scv : hostList) {
            				if ((mbean = scv.findMBeanInterface(objectName, mbeanInterfaceClass)) != null) {
            					return mbean;
            				}
            			}
            		}
            		return null;
            	}else {
					if((mbean = singleHost.findMBeanInterface(objectName, mbeanInterfaceClass)) != null) {
						return mbean;
					}else{
						return null;
					}
            	}
            }catch(Exception e){
                log.error("Can not find service: ", e);
                return null;
            }
        }
        
        /**
         * Down hosts appear with a null proxy. On an exception the pairs collected so far are
         * returned.
         */
        public <T> List<Pair<String, T>> getAllMBeanServices(String objectName, Class<T> mbeanInterfaceClass){
            ArrayList<Pair<String, T>> services = new ArrayList<Pair<String, T>>(hostList.size());
            try {
                if (singleHost == null) {
                    synchronized(hostList){
                        for (ServiceCacheValue scv : hostList) {
                            services.add(new Pair<String,T>(scv.getHostname(),
                                    scv.findMBeanInterface(objectName, mbeanInterfaceClass)));
                        }
                    }
                }
                else {
                    services.add(new Pair<String,T>(singleHost.getHostname(),
                            singleHost.findMBeanInterface(objectName, mbeanInterfaceClass)));
                }
            }
            catch(Exception e) {
                log.error("Can not find service: ", e);
            }
            return services;
        }

		/**
		 * One (host name, isUp) pair per held value, in list order.
		 */
		public Collection<Pair<String, Boolean>> getJMSStatus() {
			ArrayList<Pair<String, Boolean>> ret = new ArrayList<Pair<String, Boolean>>();
			if(singleHost == null) {
				synchronized(hostList){
					for (ServiceCacheValue scv : hostList) {
						ret.add(new Pair<String, Boolean>(scv.getHostname(), scv.getInfo().isUp()));
					}
				}
			}else{
				ret.add(new Pair<String, Boolean>(singleHost.getHostname(), singleHost.getInfo().isUp()));
			}
			return ret;
		}
		
    	/**
    	 * Gives the list text, the single value, or "Empty" when the cache has neither.
    	 */
    	@Override
    	public String toString(){
    		if(hostList != null){
    			synchronized(hostList){
    				return hostList.toString();
    			}
    		}else if(singleHost != null){
    			return singleHost.toString();
    		}else{
    			return "Empty";
    		}
    	}

		/**
		 * Only queues work: each removal runs later through the affected host's execute and
		 * re-checks isUsed at that point, so a value re-marked by a later sync survives.
		 */
		public void scheduleDeleteRemovedConfItems() {
			
			if (singleHost != null){
				if(!singleHost.isUsed()) {
					singleHost.getInfo().execute(new Runnable(){
						@Override
						public void run() {
							// Re-reads singleHost inside the lock, because setSingle may have
							// replaced it before the task ran.
							synchronized(hostmap) {
								ServiceCacheValue current = singleHost;
								if (current != null && !current.isUsed()){
									current.destroy();
									singleHost = null;
								}
							}
						}
					});
				}
			}
			else if (hostList != null){
        		synchronized(hostList){
        			for (ServiceCacheValue scv : hostList) {
        				if(!scv.isUsed()) {
        					// Every unused value queues its own task, but each task sweeps the
        					// whole list, so tasks that run later find nothing left to remove.
        					scv.getInfo().execute(new Runnable(){
        						@Override
        						public void run() {
        							// Locks the list itself, not hostmap.
        							synchronized(hostList){
        								Iterator<ServiceCacheValue> iter = hostList.iterator();
        								while(iter.hasNext()) {
        									ServiceCacheValue toRemove = iter.next();
        									if (!toRemove.isUsed()){
        										toRemove.destroy();
        										iter.remove();
        									}
        								}
        							}
        						}
        					});
        				}
        			}
        		}
			}
		}
    }
	
	/**
	 * Database check: names of the core hosts this host's channels register on, separated by
	 * spaces. Any failure returns the exception message instead.
	 */
	@MBeanAttribute(description="Database check method")
	public String getCoreHostsMyChannelsRegisterOn() {
		try {
			StringBuilder s = new StringBuilder();
            for (String n: CollectionDecorator.<String>genericsCast(
                    EJBUtils.getThisHost(false).getDomainHost().getMyCoreHostNames())) {
				s.append(n).append(" ");
			}
			return s.toString();
		} catch(Throwable ex) {
			log.debug(ex.getMessage(), ex);
			return ex.getMessage();
		}
	}
	
	/**
	 * Database check: names of the hosts of this host's telephony DomainHosts, each followed by a
	 * space.
	 */
	@MBeanAttribute(description="Database check method")
	public String getTelephonyHostsRegisteringChannelsOnMe() {
		try {
			String s = new String();
            for(DomainHostLocal n: CollectionDecorator.<DomainHostLocal>genericsCast(
                    EJBUtils.getThisHost(false).getDomainHost().getMyTelephonyHosts()))
            {
				s += n.getHost().getName() + " ";
			}
			return s;
		} catch(Throwable ex) {
			log.debug(ex.getMessage(), ex);
			return ex.getMessage();
		}
	}
	
	/**
	 * Runs in a joinable transaction, committed after the loop and ended in the finally block;
	 * failures return the message.
	 */
	@MBeanAttribute(description="Database check method")
	public String getRegisterGroupsReferringToMe() {
		Transaction tx = TransactionUtils.beginJoinableTransaction();
		try {
			String s = "";
            for(RegisterGroupLocal n: CollectionDecorator.<RegisterGroupLocal>genericsCast(
                    EJBUtils.getThisHost(false).getDomainHost().getRegisterGroups()))
            {
				s += n.getName() + " ";
			}
			tx.commit();
			return s;
		} catch(Throwable ex) {
			log.debug("getRegisterGroupsReferringToMe: ", ex);
			return ex.getMessage();
		} finally {
			tx.end();
		}
	}
	
	/**
	 * Same pattern as getRegisterGroupsReferringToMe, listing the groups used by this host's
	 * channels.
	 */
	@MBeanAttribute(description="Database check method")
	public String getRegisterGroupsUsedByMyChannels() {
		Transaction tx = TransactionUtils.beginJoinableTransaction();
		try {
			String s = "";
            for(DomainHostBean.RegisterGroup n:CollectionDecorator.<DomainHostBean.RegisterGroup>genericsCast(
                    EJBUtils.getThisHost(false).getDomainHost().getRegisterGroupsUsed()))
            {
				s += n.getName() + " ";
			}
			tx.commit();
			return s;
		} catch(Throwable ex) {
			log.debug("getRegisterGroupsUsedByMyChannels: ", ex);
			return ex.getMessage();
		} finally {
			tx.end();
		}
	}
	
	/**
	 * Space-separated list of the audio encoder hosts configured on this host's DomainHost.
	 */
	@MBeanAttribute(description="Database check method")
	public String getMyAudioEncoderHosts() {
		try {
            Collection<String> hosts =CollectionDecorator.<String>genericsCast(
                    EJBUtils.getThisHost(false).getDomainHost().getAudioEncoderHosts());
			StringBuilder res = new StringBuilder();
			for (String host: hosts) {
				res.append(host).append(" ");
			}
			return res.toString();
		} catch(Throwable ex) {
			log.debug("getMyAudioEncoderHosts: ", ex);
			return ex.getMessage();
		}
	}
	
	/**
	 * Space-separated list of the media hosts loadMediaFileServers would register.
	 */
	@MBeanAttribute(description="Database check method")
	public String getMyMediaHosts() {
		try {
            Collection<String> hosts = CollectionDecorator.<String>genericsCast(
                    EJBUtils.getThisHost(false).getDomainHost().getMediaHosts());
			StringBuilder res = new StringBuilder();
			for (String host: hosts) {
				res.append(host).append(" ");
			}
			return res.toString();
		} catch(Throwable ex) {
			log.debug("getMyMediaHosts: ", ex);
			return ex.getMessage();
		}
	}
	
	/**
	 * Returns "true" or "false", or the message followed by the exception text.
	 */
	@MBeanAttribute(description="Database check method")
	public String getHaveOrphanChannels() {
		try {
			return String.valueOf(EJBUtils.getThisHost(false).getDomainHost().haveOrphanChannels());
		} catch (Exception e) {
			return e.getMessage() + " : " + e;
		}
	}
	
	@MBeanAttribute(description="Heartbeat delay after which host is considered dead")
	public long getHeartBeatTimeout() {
		return heartBeatTimeout;
	}
	
	@MBeanAttribute
	public void setHeartBeatTimeout(long timeout) {
		heartBeatTimeout = timeout;
	}
	
	/**
	 * Also used as the timeout parameter of remoting locators built later.
	 */
	@MBeanAttribute(description="Timeout for opening remote connection")
	public long getHeartBeatConnectionTimeout() {
		return heartBeatConnectionTimeout;
	}

	@MBeanAttribute
	public void setHeartBeatConnectionTimeout(long timeout) {
		heartBeatConnectionTimeout = timeout;
	}
	
	/**
	 * Reflects the last loadSimulator or loadNewVoIP decision.
	 */
	@MBeanAttribute(description="Status of default host")
	public boolean getDefaultCsTsHostEnabled() {
		return this.isDefaultHostEnabled;
	}
	
	@MBeanAttribute(description="Name of default host")
	public String getDefaultCsTsHostName() {
		return defHostName;
	}
	
	/**
	 * Space-separated list of the SUM host names configured for this host, or the exception
	 * message.
	 */
	@MBeanAttribute(description="Database check method")
	public String getMySumHost() {
		try {
            Collection<String> hosts = CollectionDecorator.<String>genericsCast(
                    EJBUtils.getThisHost(false).getDomainHost().getSumHosts());

			StringBuilder res = new StringBuilder();
			for (String host: hosts) {
				res.append(host).append(" ");
			}
			return res.toString();
		} catch(Throwable ex) {
			log.debug("getMySumHost: ", ex);
			return ex.getMessage();
		}
	}

	/**
	 * Returns "null" when no up host serves type 3; otherwise the remote service's statistic.
	 */
	@MBeanOperation(description = "Discovery Test")
	public String testMFS(){
		MediaFileServiceMBean mfs = findMBeanInterface("five9.inf:service=MediaFile", MediaFileServiceMBean.class, 3);
		if(mfs == null){
			return "null";
		} else {
			return mfs.serviceStatistic();
		}
	}
	
	@MBeanOperation(description = "Discovery Test")
	public String testAES(){
		AudioEncoderServiceMBean aes = findMBeanInterface("five9.inf:service=AudioEncoder", AudioEncoderServiceMBean.class, 4);
		if(aes == null){
			return "null";
		}else{
			return aes.toString();
		}
	}
	
	/**
	 * Looks the proxy up as a plain Object and prefixes the object name and type it searched with.
	 */
	@MBeanOperation(description = "Discovery Test")
	public String testBSSHalf(){
		Object bss = findMBeanInterface("five9.inf:service=BandwidthShaper", BandwidthShaperServiceMBean.class, 5);
		String retV = null;
		if (bss == null) {
			retV = "null";
		} else {
			retV =  bss.toString();
		}
		return "search by five9.inf:service=BandwidthShaper and 5:" + retV;
	}
	
	@MBeanOperation(description = "Discovery Test")
	public String testBSS(){
		BandwidthShaperServiceMBean bss = findMBeanInterface("five9.inf:service=BandwidthShaper", BandwidthShaperServiceMBean.class, 5);
		if(bss == null){
			return "null";
		}else{
			return bss.toString();
		}
	}
	
	
	/**
	 * toString on the remote proxy may fail, so the exception text is returned instead.
	 */
	@MBeanOperation(description = "Discovery Test")
	public String testTSM() {
		TSManagerServiceMBean tsm = findMBeanInterface("five9.telecom:service=TSManager", TSManagerServiceMBean.class, 2);
		if(tsm == null){
			return "null";
		}else{
			try {
				return tsm.toString();
			} catch (Exception e) {
				log.debug("Exception in testTSM()", e);
				return e.toString();
			}
		}
	}
	/**
	 * Puts the discovered SUM list next to the database's SUM hosts so the two can be compared.
	 */
	@MBeanOperation(description = "Discovery Test")
	public String testSumMBeansRanked(){
		try{
			return getSumMBeansRanked().toString() + "\nDB:" + EJBUtils.getThisDomainHost(false).getSumHosts();
		}catch(Exception e){
			log.debug("testSumMBeansRanked",e);
			return e.toString();
		}
		
	}
	
	/**
	 * Applies the local status to every host record under the hostmap lock. When allowNotification
	 * throws, the error is logged with a stack trace and the loop continues with the remaining
	 * hosts.
	 */
	private void updateAllowNotifications(boolean newStatus) {
		synchronized(hostmap) {
        	Iterator<DiscoveryHostInfo> i = hostmap.values().iterator();
        	while(i.hasNext()) {
        		DiscoveryHostInfo info = i.next();
        		if(newStatus){
        			try {
        				info.allowNotification();
        			} catch (HostDiscoveryException e) {
        				log.error("Oops! Operation is incorrect! Notifications are allowed already. Use denyNotification() first!", new Throwable());
        			}
        		}else{
        			info.denyNotification();
        		}
        	}
		}
	}

}
