/*
 * Runs the call-center applications of many domains on one core host. Each domain becomes a
 * CallCenterService that is registered with the service manager and kept in deployedDomainApps,
 * and nearly every operation here reads that map. Domains are started and stopped mainly through
 * HA callbacks (setCsiCallback, removeCsiCallback). These hand the work to background threads or
 * the redeploy pool, which answer the HA framework later through sendHAResponse; the redeploy and
 * destroy operations reuse the same deploy and undeploy paths. A nested switchover listener and a
 * resource listener work with the maintenance manager to mark domains ready and release their
 * campaign and domain resources. JMX operations cover diagnostics, user logins, database
 * software-version records, audio uploads and file-exchange settings, and incoming data-center
 * messages trigger resyncs or resource reports.
 */
package com.syratec.inf.domain;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.campaign.ResourceControllerSingleton;
import com.syratec.cc.campaign.common.AutoDialCampaignMgr;
import com.syratec.cc.campaign.common.CampaignMgr;
import com.syratec.cc.campaign.common.InboundCampaignMgr;
import com.syratec.cc.campaign.common.OutboundCampaignMgr;
import com.syratec.cc.interfaces.DBDeadlockException;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.UserSessionType;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.spi.DomainData;
import com.syratec.cc.spi.DomainState;
import com.syratec.cc.spi.DomainStateInfo;
import com.syratec.cc.users.CCUserSessionManager;
import com.syratec.cc.utils.ChatMessageSender;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.dccom.DCComException;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.discovery.HostDiscoveryService;
import com.syratec.filerepl.ReplicableFileType;
import com.syratec.filerepl.jmx.FileReplicationService;
import com.syratec.ha.HaDbLogger;
import com.syratec.ha.HaManagerService;
import com.syratec.ha.HaServiceInitializer;
import com.syratec.ha.HaUtils;
import com.syratec.ha.SwitchoverState;
import com.syratec.ha.batchprocessing.HaResourceRequestMsg;
import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.ha.migration.HaLmUtils;
import com.syratec.inf.ChannelServiceLoaderService;
import com.syratec.inf.DBUpdateMessage;
import com.syratec.inf.DomainsSyncMessage;
import com.syratec.inf.SoftwareType;
import com.syratec.inf.acct.interfaces.LoggedCall;
import com.syratec.inf.domain.api.DomainResourceInfo;
import com.syratec.inf.domain.api.DomainResourceMsg;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FTNotification;
import com.syratec.inf.interfaces.AudioConstants;
import com.syratec.inf.interfaces.AudioFileUploader;
import com.syratec.inf.interfaces.CallConstants;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainHostSoftwareLocal;
import com.syratec.inf.interfaces.DomainHostSoftwareLocalHome;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.DomainUserSession;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.KnownException;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.SoftwareTypeLocalHome;
import com.syratec.inf.maintenance.ResourceListenerHelper;
import com.syratec.inf.maintenance.ResourceMigrationMode;
import com.syratec.inf.maintenance.ResourcesInfo;
import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListenerHelper;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.inf.maintenance.resources.ResourceType;
import com.syratec.inf.media.MediaFileService;
import com.syratec.inf.notification.NotificationService;
import com.syratec.inf.report.ReportHostsProvider;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanFieldAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.logging.ModuleAction;
import com.syratec.logging.ResultStatus;
import com.syratec.scheduler.sum.ScheduledUpdateManagerServiceMBean;
import com.syratec.service.VccServiceManager;
import com.syratec.service.annotations.VccService;
import com.syratec.telecom.ChannelService;
import com.syratec.tts.impl2.TtsClientService;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.DurationChecker;
import com.syratec.util.FileUtils;
import com.syratec.util.FlagsUtil;
import com.syratec.util.LoggingRunnable;
import com.syratec.util.NASFile;
import com.syratec.util.NASFileUtilImpl;
import com.syratec.util.Pair;
import com.syratec.util.StrUtils;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.inject.Inject;
import javax.management.InvalidAttributeValueException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.jboss.logging.Logger;
import org.saforum.ais.AisBadHandleException;
import org.saforum.ais.AisException;
import org.saforum.ais.AisExistException;
import org.saforum.ais.AisInvalidParamException;
import org.saforum.ais.AisLibraryException;
import org.saforum.ais.AisNoMemoryException;
import org.saforum.ais.AisNoResourcesException;
import org.saforum.ais.AisStatus;
import org.saforum.ais.AisTimeoutException;
import org.saforum.ais.AisTryAgainException;
import org.saforum.ais.AisUnavailableException;
import org.saforum.ais.amf.AmfHandle;
import org.saforum.ais.amf.CsiDescriptor;
import org.saforum.ais.amf.HaState;
import org.saforum.ais.amf.RemoveCsiCallback;
import org.saforum.ais.amf.SetCsiCallback;

@VccService(name = "DomainHost",
        roles = { "core" },
        haAware = true,
        dependsOn = {
                "EJB",
                "DCComRmq",
                "Persistence",
                "ChannelServiceLoader",
                "Notification",
                "IntlRateFinder",
                "DialRegistry",
                "DataController",
                "DBTableWasher",
                "FileReplication",
                "JSip",

                "MaintenanceSwitchover",
                "TtsClient",

                "HAManager",
                "Interaction",
                "Discovery",
                "HostRole",
                "Sonus",
                "Audit",
                "SBCMonitor",
                "BatchService"
})

@MBean(objectName = DomainHostService.OBJECT_NAME, description = "Domain Host Service.")
public class DomainHostService implements DomainHostServiceMBean, CallConstants, SetCsiCallback, RemoveCsiCallback, DCComMessageListener, IRemoteDomainHost {

    public static final String SERVICE_NAME = "DomainHost";
    // Serves as the JMX name of this bean and as the name passed when the AMF handle is created;
    // its canonical form also names the root thread factory built in initializeService.
    public static final String OBJECT_NAME = "five9.inf:service=" + SERVICE_NAME;

    // Key under which this object registers itself with the maintenance manager for remote calls,
    // and also the name used to build the proxy to the peer (mmRemoteHost); for this class it is
    // the package name, a '#', then DomainHostService.
    protected static final String REMOTE_IFACE_NAME = DomainHostService.class.getPackage().getName() + '#' + DomainHostService.class.getSimpleName();

    @Inject
    private Logger log;

    @Inject
    private VccServiceManager vccServiceManager;

    @Inject
    private ChannelServiceLoaderService  channelServiceLoaderService;

    @Inject
    private FileReplicationService fileReplicationService;

    @Inject
    private NotificationService notificationService;

    @Inject
    private TtsClientService ttsClientService;

    @Inject
    private HostDiscoveryService discoveryService;

    @Inject
    private DCComProvider dccomProvider;

    @Inject
    private HaManagerService haManager;

    // Used when configuration gives no redeploy pool size or keep-alive; the size becomes both the
    // core and the maximum thread count of the pool.
    private final static int REDEPLOY_THREAD_POOL_DEFAULT_MAX_SIZE = 100;
    private final static int REDEPLOY_THREAD_POOL_DEFAULT_KEEP_ALIVE_SEC = 5;

    // Switchover listener shared by the host-wide maintenance manager and by each deployed
    // domain's manager. A domain id in the context means a single-domain switchover and a null id
    // means the whole host. onReadyToSwitchover records domains in switchoverReady, and
    // releaseMaintenanceResources acts only on recorded domains. A domain is therefore released
    // only if the ready step has seen it first.
    class MaintenanceSwichoverProcessor extends SwitchoverListenerHelper {

        /**
         * Prepares maintenance switchover. A host-wide switchover is refused while
         * non-PCO domains are still deployed on the MM host.
         *
         * @param ctx switchover context
         * @param announcementSec announcement time in seconds
         * @param switchoverMaxDurationMin maximum switchover duration in minutes
         * @return boolean
         */
        @Override
        public boolean onPrepareSwitchover(SwitchoverContext ctx, int announcementSec, int switchoverMaxDurationMin) {
            // A single-domain switchover needs no check here; only host-wide switchovers are
            // vetted against the peer.
            if (ctx.getDomainId() != null) {
                return true;
            }
            // check non-PCO domains deployed on the MM host
            Collection<Long> domains = mmRemoteHost.getNonPCODeployedDomain();
            // The list comes from the peer host through the proxy built in initializeService,
            // which runs getNonPCODeployedDomain there. Any non-PCO domain still deployed refuses
            // the switchover, and the ids are added to the context's error message for the
            // operator.
            if (domains.isEmpty()) {
                return true;
            } else {
                ctx.addErrorMessage("Some domains are still deployed on MM host. Please try again later or restart MM host. List of domains: " + domains);
                return false;
            }
        }

        @Override
        public void onSwitchoverStarted(SwitchoverContext ctx) {
            log.info("Switchover started: " + ctx);
            // Only the primary host releases resources, but every host drops its ready marks
            // afterwards. A later switchover must therefore pass through onReadyToSwitchover
            // again. The release has to run before the marks are cleared, because
            // releaseMaintenanceResources filters on them.
            if (ctx.getDomainId() == null) {

                // release Campaign resources
                if (ctx.isPrimaryHost()) {
                    releaseMaintenanceResources(deployedDomainApps.values());
                }
                switchoverReady.clear();
            } else {
                if (ctx.isPrimaryHost()) {
                    // Optional covers a domain that is not deployed on this host. Arrays.asList
                    // wraps the single service so the collection-based release can be reused.
                    Optional.ofNullable(deployedDomainApps.get(ctx.getDomainId())).ifPresent(ccs ->
                            releaseMaintenanceResources(Arrays.asList(ccs)));
                }
                switchoverReady.remove(ctx.getDomainId());
            }

        }

        @Override
        public void onReadyToSwitchover(SwitchoverContext ctx, ResourcesInfo rsp) {
            // Host-wide readiness skips PCO domains. Only non-PCO domains are marked and reported,
            // each as both a DOMAIN and a CAMPAIGNS resource. Example: deployed domains 7
            // (non-PCO) and 9 (PCO) give a mark for 7 only and two resource entries, DOMAIN/7 and
            // CAMPAIGNS/7.
            if (ctx.getDomainId() == null) {
                for (CallCenterService ccs: deployedDomainApps.values()) {
                    if (!ccs.isPCODomain()) {
                        Long domainId = ccs.getDomainId();
                        switchoverReady.put(domainId, PRESENT);
                        rsp.add(ResourceType.DOMAIN, domainId);
                        rsp.add(ResourceType.CAMPAIGNS, domainId);
                    }
                }


            } else {
                // Single-domain readiness marks and reports the requested domain without checking
                // whether it is deployed here.
                switchoverReady.put(ctx.getDomainId(), PRESENT);
                rsp.add(ResourceType.DOMAIN, ctx.getDomainId());
                rsp.add(ResourceType.CAMPAIGNS, ctx.getDomainId());
            }
        }

        /**
         * Called from onSwitchoverStarted and from internalUndeployDomain. Services whose domain
         * carries no ready mark are left untouched, so an ordinary undeploy outside a switchover
         * releases nothing here.
         */
        public void releaseMaintenanceResources(Collection<CallCenterService> ccss) {
            // The ready domains are collected first so that the asynchronous cleanup below covers
            // exactly the domains released in this call.
            Collection<CallCenterService> readyDomains = ccss.stream()
                    .filter(ccs -> switchoverReady.containsKey(ccs.getDomainId()))
                    .collect(Collectors.toList());
            for (CallCenterService ccs: readyDomains) {
                // Stop Webhooks
                Optional.ofNullable(ccs.getCampaignController()).ifPresent(cc -> cc.stopWeb2CampaignListener());

                // Campaigns are released first, then the domain itself, each through the domain's
                // own maintenance manager.
                ccs.getMaintenanceManager().releaseResource(ResourceType.CAMPAIGNS, ccs.getDomainId());
                // stop domain
                ccs.getMaintenanceManager().releaseResource(ResourceType.DOMAIN, ccs.getDomainId());
            }

            // clean up web2 campaigns asynchronously
            destroyWeb2CampainsTopicsExecutor.execute(() ->
                    readyDomains.stream().forEach(dr -> notificationService.cleanupWeb2Campaign(dr.getDomainId())));
        }

        /**
         * ConcurrentHashMap used as a set of domain ids marked ready to switch over. It rejects
         * null values, so PRESENT stands in as the value.
         */
        private Map<Long, Object> switchoverReady = new ConcurrentHashMap<>();
        /**
         * Shared placeholder value; only the presence of a key in switchoverReady matters.
         */
        private final Object PRESENT = new Object();
    }

    // MBean interface methods

    @MBeanAttribute(description = "Number of deployed domains")
    public int getNumDomainsDeployed() {
        // The map is created in initializeService, so before that the field is null and the count
        // is reported as -1 rather than 0.
        Map<Long, CallCenterService> domains = deployedDomainApps;
        if (domains == null) {
            return -1;
        } else {
            return domains.size();
        }
    }

    @MBeanOperation(description = "Number of active calls on all domains")
    public int getNumCalls() {
        int result = 0;
        // Sums call sessions over deployed domains only; domains still starting are not counted.
        for (CallCenterService app : deployedDomainApps.values()) {
            result += app.getCallSessionsNumber();
        }
        return result;
    }

    @Override
    @MBeanOperation(description = "Number of active calls on the specified domain.")
    public int getNumCalls(
            @MBeanParameter(name = "domainId", description = "Domain ID") Long domainId) {
        // Looks only at deployed domains, not at those still in deployingDomainApps.
        CallCenterService app = deployedDomainApps.get(domainId);
        return app.getCallSessionsNumber();
    }


    @MBeanOperation(description = "Number of active calls on all non PCO domains.")
    public int getNumNonPCOCalls() {
        int result = 0;
        for (CallCenterService app : deployedDomainApps.values()) {
            // PCO domains are left out of this sum, matching the domains that take part in a
            // host-wide switchover.
            if (!app.isPCODomain()) {
                result += app.getCallSessionsNumber();
            }
        }
        return result;
    }

    @MBeanOperation(description = "Show deployed domain list", impactType = MBeanOperation.ImpactType.ACTION)
    public String showDeployedDomains() {
        StringBuilder sb = new StringBuilder();
        int numApps = 0;
        for (CallCenterService app : deployedDomainApps.values()) {
            // Each deployed domain adds a header line and its service's toString; the final count
            // equals the number of deployed domains.
            sb.append("Applications for Domain " + app.getDomainName() + "\n");
            sb.append(" - " + app + "\n");
            numApps++;
        }
        sb.append("\n\n" + numApps + " applications deployed.\n");
        return sb.toString();
    }

    @MBeanOperation(description = "Show summary about active sessions",  impactType = MBeanOperation.ImpactType.ACTION)
    public String showActiveSessionsSummary() {

        StringBuilder out = new StringBuilder();

        // TreeMap keeps the keys in UserSessionType declaration order, because enums compare by
        // ordinal.
        Map<UserSessionType, Integer> map = new TreeMap<>();

        // Adds up each domain's per-type counts; for example, two domains reporting 2 and 3
        // sessions of one type give 5 for that type.
        deployedDomainApps.values().forEach(app -> app.getActiveSessionsSummary().forEach((k, v) -> {
            Integer integer = map.merge(k, v, Integer::sum);
        }));

        out.append('{');

        int total = 0;
        // Every session type is printed, with 0 for types that no domain reported, and a total
        // follows. The text has the shape of a JSON object keyed by type title.
        for (UserSessionType type : UserSessionType.values()) {
            int num = map.getOrDefault(type, 0);
            out.append('"').append(type.getTitle()).append("\": ").append(num).append(',');
            total += num;
        }

        out.append("\"total\": ").append(total).append('}');

        return out.toString();
    }

    @MBeanOperation(description = "Show active sessions",  impactType = MBeanOperation.ImpactType.ACTION)
    public String showActiveSessions() {

        // Pre-sizes the buffer: 32 characters, plus for each domain 128 per session (or 18, the
        // length of "No active sessions", when it has no session manager), plus 64. Example: one
        // domain with 3 sessions and one without a manager gives 32 + 384 + 64 + 18 + 64 = 562.
        int size = 32;
        for (CallCenterService app : deployedDomainApps.values()) {
            CCUserSessionManager mgr = app.getSessionManager();
            size += mgr != null ? mgr.totalSessions() * 128 : "No active sessions".length();
            size += 64;
        }

        StringBuilder sb = new StringBuilder(size);

        int numApps = 0;
        for (CallCenterService app : deployedDomainApps.values()) {
            // Header line per domain: id, then partition and domain name; the domain's own
            // sessions are written right after it by showActiveSessions.
            sb.append("Domain ID ").append(app.getDomainId()).append(':').append(app.getPartitionName()).append('/').append(app.getDomainName()).append("\n");
            app.showActiveSessions(sb);
            sb.append("\n\n");
            numApps++;
        }
        sb.append("\n").append(numApps).append(" applications deployed.\n");

        log.debug("showActiveSession buf capacity: " + sb.capacity());

        return sb.toString();
    }

    @MBeanOperation(description = "Shows user status for deployed domains", impactType = MBeanOperation.ImpactType.INFO)
    public String showAppStatus() {

        log.debug("Attempting showAppStatus");

        StringBuilder sb = new StringBuilder();
        for (CallCenterService app : deployedDomainApps.values()) {
            sb.append("Domain ID " + app.getDomainId() + ": " +
                    app.getPartitionName() + "/" + app.getDomainName() + "\n");
            sb.append(app + "\n" + app.showUserStatus() + "\n\n");
        }
        sb.append("\n");
        return sb.toString();
    }

    @MBeanOperation(description = "Show call status", impactType= MBeanOperation.ImpactType.INFO )
    public String showCallStatus() {
        StringBuffer sb = new StringBuffer();
        int numApps = 0;
        for (CallCenterService app : deployedDomainApps.values()) {
            sb.append("Domain: " + app.getPartitionName() + "/" +
                    app.getDomainName() + "\n");
            numApps++;

            sb.append("" + app + "\n");
            sb.append(app.showActiveCalls() + "\n\n");
        }
        sb.append("\n" + numApps + " applications deployed.\n");
        return sb.toString();
    }

    @MBeanOperation
    public String showActiveCampaigns() {
        StringBuilder sb = new StringBuilder();
        int inboundCampaignsCount = 0;
        int outboundCampaignsCount = 0;
        int autodialCampaignsCount = 0;

        for (CallCenterService app : deployedDomainApps.values()) {
            // A single domain without a campaign controller ends the whole report with "not
            // started", and any counts already gathered for earlier domains are dropped.
            if (app.getCampaignController() == null) {
                return "not started" + "\n";
            }

            Collection<CampaignMgr> activeCampaigns = app.getCampaignController().getRunningCampaigns();
            // A domain with a controller but no running-campaign collection is skipped and adds
            // nothing to the totals.
            if (activeCampaigns == null) {
                continue;
            }

            // The three instanceof checks are independent, so a manager that is an instance of
            // more than one of these types is counted in each matching bucket and again in the
            // total.
            for (CampaignMgr campMgr : activeCampaigns) {
                if (campMgr instanceof InboundCampaignMgr) {
                    inboundCampaignsCount++;
                }
                if (campMgr instanceof OutboundCampaignMgr) {
                    outboundCampaignsCount++;
                }
                if (campMgr instanceof AutoDialCampaignMgr) {
                    autodialCampaignsCount++;
                }
            }
        }

        sb.append("Inbound campaigns:  " + inboundCampaignsCount  + "\n");
        sb.append("Outbound campaigns: " + outboundCampaignsCount + "\n");
        sb.append("Autodial campaigns: " + autodialCampaignsCount + "\n\n");
        int total = inboundCampaignsCount + outboundCampaignsCount + autodialCampaignsCount;
        sb.append("Total active campaigns: " + total);

        return sb.toString();
    }

    @Override
    @MBeanOperation(description = "Creates user session",  impactType = MBeanOperation.ImpactType.ACTION)
    public DomainUserSession createUserSession(
            @MBeanParameter(name = "props", description = "Session properties") Hashtable<String, Object> props) throws RemoteException, ServerLoginException {

        // Login properties are parsed from the raw table before the disabled check, so the user
        // name can be logged when the login is refused.
        LoginProperties loginProps = new LoginProperties(props);

        // disableLogins is true until initializeService finishes and again from the start of
        // destroyService, so logins outside the service's working life are refused with the
        // generic unavailable error.
        if (disableLogins) {
            log.info("Can't create session for " + loginProps.getUserName() + ": logins are disabled");
            throw  ServerUnavailableException.newServUnavailable();
        }

        int attemptCounter = 0;
        // Each pass opens a fresh joinable transaction. attemptCounter counts the tries, so a DB
        // deadlock is retried until the tenth try fails, and then it is rethrown.
        while (true) {
            attemptCounter++;
            Transaction tx = TransactionUtils.beginJoinableTransaction();
            try {
                log.debug("creating user session for " + loginProps);

                log.debug("found domain for " + loginProps.getUserName() + " login, searching for deployed service");
                // Only a deployed and started domain accepts logins. A domain still in
                // deployingDomainApps, or one without a session manager, falls through to the
                // not-deployed path below.
                CallCenterService app = deployedDomainApps.get(loginProps.getDomainId());
                if (app != null && app.isStarted()) {
                    // A disconnected publishing service fails the login before any session is
                    // created.
                    if (!app.getPublishingService().isConnected()) {
                        throw ServerUnavailableException.newJMSUnavailable();
                    }
                    if (app.getUserSessionManager() != null) {
                        DomainUserSession result = app.getUserSessionManager().createUserSession(loginProps);
                        tx.commit();
                        return result;
                    }
                }

                log.warn("Can't create user session for " + loginProps + ": domain is not deployed on this host");

                // Throws a specific error with code 8 when a BDC switchover is in progress for
                // this domain. Otherwise the generic maintenance error with code 3 follows.
                checkBDCFailedLogin(loginProps.getDomainId());

                throw new ServerUnavailableException("This domain host is temporarily disabled (the system may be under maintenance).",
                        3);
            } catch (DBDeadlockException e) {
                log.debug("Transaction was rollback", e);
                if (attemptCounter < 10) {
                    continue; // retry in a new transaction
                }
                throw e;
            } catch (ServerLoginException  e) {
                // Login failures commit the joinable transaction before they are rethrown. A
                // failing commit is only logged, so the original login error still reaches the
                // caller.
                try {
                    tx.commit();
                } catch (RuntimeException re) {
                    log.warn("Cannot commit transaction", re);
                }
                throw  e;
            } finally {
                tx.end();
            }
        }
    }

    // Converts a failed domain lookup into the generic unavailable error. Only an enabled domain
    // with BDC enabled, whose local switchover state counts as in progress, gives the switchover
    // error; every other case returns normally and lets the caller throw its own error.
    private void checkBDCFailedLogin(Long domainId) throws ServerUnavailableException {

        DomainLocal domain;
        try {
            domain = domainLH.findByPrimaryKey(domainId);
        } catch (FinderException e) {
            log.error("could not lookup domain id {}", domainId, e);
            throw ServerUnavailableException.newServUnavailable();
        }

        if (domain.isEnabled()) {
            if (haStatus.isDomainBdcEnabled(domain)) {
                SwitchoverState state =  haStatus.getDomainLocalSwitchoverState(domain);
                if (SwitchoverState.isDomainSwitchoverInProgress(state)) {
                    throw new ServerUnavailableException("Domain switchover is in progress.",
                            8);
                }
            }
        }
    }

    @MBeanOperation(description = "Clear underConstructionApps map", impactType = MBeanOperation.ImpactType.ACTION)
    public String clearAppsUnderConstruction() {
        // Returns the guard map as it was before clearing. Clearing removes the per-domain
        // deployment guards that deployDomain relies on, so a listed domain can be deployed again
        // even if the recorded thread is still running.
        String ret = underConstructionApps.toString();
        underConstructionApps.clear();
        return ret;
    }

    @MBeanOperation(description = "Checks if user Session Id exists",  impactType = MBeanOperation.ImpactType.ACTION)
    public boolean ifAgentSessionIdExists(
            @MBeanParameter(name = "userSessionID", description = "user session ID") String userSessionID) {
        for (CallCenterService app : deployedDomainApps.values()) {
            // Relies on every deployed domain having a session manager, and stops at the first
            // domain that holds the id.
            if (app.getUserSessionManager().containsSession(CCSessionId.createID(userSessionID))) {
                return true;
            }
        }
        return false;
    }

    @MBeanOperation(description = "Sends broadcast chat message to all users from system user",  impactType = MBeanOperation.ImpactType.ACTION)
    public String sendBroadcastMsg(
            @MBeanParameter(name = "msg", description = "Message to send") String msg) {

        try {
            // A sending failure comes back as the exception's message instead of being thrown.
            // sendBroadcastMsgAPI below lets the same exception reach its caller.
            return chatMessageSender.sendBroadcastMessage(deployedDomainApps.values(), msg);
        } catch (BroadcastMessageSendingException e) {
            return e.getMessage();
        }

    }

    @Override
    @MBeanOperation(description = "Sends broadcast chat message to all users from system user (do not call manually - use " +
            "\"sendBroadcastMsg\")", impactType = MBeanOperation.ImpactType.ACTION)
    public void sendBroadcastMsgAPI(
            @MBeanParameter(name = "msg", description = "Message to send") String msg) throws BroadcastMessageSendingException {
        chatMessageSender.sendBroadcastMessage(deployedDomainApps.values(), msg);
    }

    @Override
    @MBeanOperation(description = "Returns domains states",  impactType = MBeanOperation.ImpactType.ACTION)
    public Collection<DomainStateInfo> getDomainsState(@MBeanParameter(name = "domainIds", description = "domain identifiers") Collection<Long> domainIds) {
        // Deployed domains are looked up first, then domains still starting. Ids found in neither
        // map are left out, so the result can be shorter than the input.
        log.debug("ENTRY getDomainsState(): " + domainIds);
        Collection<DomainStateInfo> states = new ArrayList<>();
        for (Long domainId: domainIds) {
            CallCenterService app = deployedDomainApps.get(domainId);
            if (app != null) {
                states.add(app.getDomainStateInfo());
            } else {
                app = deployingDomainApps.get(domainId);
                if (app != null) {
                    states.add(app.getDomainStateInfo());
                }
            }
        }
        log.debug("EXIT getDomainsState(): " + states);
        return states;
    }

    @Override
    @MBeanOperation(description = "Domain data")
    public Collection<DomainData> getDomainsData(Collection<Long> domainIds, boolean count) {
        // An empty id list with counting requested means a host-wide summary: one record with null
        // domain id and state, carrying this host's id, the total calls and the total agents. With
        // count false, an empty list simply maps to an empty result.
        if (domainIds.isEmpty() && count) {
            int agentCount = deployedDomainApps.values().stream().mapToInt(CallCenterService::getAgentCount).sum();
            return Arrays.asList(new DomainData(null, coreHostId, null, 0L, getNumCalls(), agentCount));
        } else {
            return domainIds.stream().map(domainId -> {
                DomainStateInfo info = null;
                CallCenterService app = deployedDomainApps.get(domainId);
                if (app != null) {
                    info = app.getDomainStateInfo();
                    // Calls and agents are filled in only when counting is requested; otherwise
                    // both are 0.
                    return new DomainData(domainId, coreHostId, info.getState(), info.getTimestamp(),
                            count ? app.getCallSessionsNumber() : 0,
                            count ? app.getAgentCount() : 0);
                } else {
                    app = deployingDomainApps.get(domainId);
                    // Domains still starting report their current state and timestamp but zero
                    // calls and agents.
                    if (app != null) {
                        info = app.getDomainStateInfo();
                        return new DomainData(domainId, coreHostId, info.getState(), info.getTimestamp(), 0, 0);
                    }
                }
                // Ids unknown to this host are reported as UNDEPLOYED with timestamp 0 rather than
                // left out, unlike getDomainsState.
                return new DomainData(domainId, coreHostId, DomainState.UNDEPLOYED, 0L, 0, 0);
            }).collect(Collectors.toList());
        }
    }

    // END MBean interface methods

    // every character except letters, digits, '_' and '-' is replaced by '_'
    public static final Pattern escaper = Pattern.compile("([^a-zA-Z0-9_\\-])");

    // Example: a domain named "Sales Team.EU" becomes "Sales_Team_EU", a value that can go into an
    // ObjectName property without quoting.
    static final String getFixedDomainName(String domainName) {
        return escaper.matcher(domainName).replaceAll("_");
    }

    // Builds the JMX name of a domain's CallCenterService from the domain id, the escaped domain
    // name and the service class name. deployApp registers the domain's service under the
    // canonical form of this name.
    public static ObjectName getObjectName(Long domainId, String domainName) throws MalformedObjectNameException {
        Hashtable<String, String> objectProperties = new Hashtable<>();
        objectProperties.put("domainId", domainId.toString());
        objectProperties.put("domainName", getFixedDomainName(domainName));
        objectProperties.put("service", CallCenterService.class.getName());
        return new ObjectName("five9.app", objectProperties);
    }

    // Read-only domain home looked up in initializeService; logins, HA callbacks and the softphone
    // query use it for domain lookups.
    protected DomainLocalHome domainLH;

    // Domain host record of this host, loaded once in initializeService. It supplies the JMS host
    // and is read by getSoftwareRecords, while the methods that change software records load the
    // record again.
    private DomainHostLocal dh = null;
    // Provider of this host, handed to every deployed CallCenterService. initializeService fails
    // when the host has none.
    private ProviderLocal provider = null;
    // Id of this host, attached to DomainData results and to DomainStateMessage.
    private long coreHostId;


    // Domain id to running CallCenterService, created as a concurrent map in initializeService.
    // deployApp adds an entry only after the service has started, and internalUndeployDomain
    // removes it.
    private Map<Long, CallCenterService> deployedDomainApps;
    // Domains whose services are being started. The map is handed to each domain's service
    // callback in deployApp, and deployApp removes the domain's entry when the start finishes or
    // throws.
    private final Map<Long, CallCenterService> deployingDomainApps = new ConcurrentHashMap<>();  // access is MT

    // Deployment guard mapping a domain id to the thread deploying it. deployDomain fills it with
    // putIfAbsent so that two deployments of one domain cannot overlap.
    private Map<Long, Thread> underConstructionApps;

    // Proxy to the peer's IRemoteDomainHost created in initializeService; onPrepareSwitchover asks
    // it which non-PCO domains are deployed there.
    private IRemoteDomainHost mmRemoteHost;

    @MBeanFieldAttribute(description = "Disable login")
    protected volatile boolean disableLogins = true;

    @MBeanFieldAttribute(description = "Shutdown warning timeout")
    private int shutdownWarningSecs = 2;

    @MBeanFieldAttribute(description = "JMS host", writable = false)
    private String jmsHost = null;

    // HA status bean created in initializeService and removed in destroyService; failed logins use
    // it to check the domain's BDC switchover state.
    private HAStatusLocal haStatus = null;

    // Root thread factory: every per-domain, pool and helper thread in this class comes from it or
    // from child factories it creates.
    private F9ThreadFactory dhsThreadFactory;

    private ExecutorService destroyWeb2CampainsTopicsExecutor;

    // Shared by async redeploys, by HA deploy requests when useRedeployThreadPool is set, and by
    // domain destruction at shutdown. Its queue is unbounded.
    private ThreadPoolExecutor redeployThreadPool;
    // Largest queue length seen right after asyncRedeployDomain has submitted its tasks; it only
    // grows.
    private int redeployThreadPoolMaxQueueSize;

    private FTNotification ftNotification = FTNotification.getSingleton();

    private ChatMessageSender chatMessageSender = null;

    // One listener instance is registered with the host-wide manager and with each deployed
    // domain's manager, so switchoverReady is shared by all of them.
    private final MaintenanceSwichoverProcessor mswListener = new MaintenanceSwichoverProcessor();


    // Read from configuration in initializeService (default true). It decides whether HA deploy
    // requests run on redeployThreadPool or on a dedicated thread.
    private boolean useRedeployThreadPool;

    private void deployApp(DomainLocal domain) throws InvalidAttributeValueException, MalformedObjectNameException {
        String domainName = domain.getName();
        Long domainId = domain.getId();

        // The ObjectName is built first, so a malformed name fails before any service is
        // registered.
        ObjectName on = getObjectName(domainId, domainName);
        if (log.isDebugEnabled()) {
            log.debug("going to create MBean with ObjectName=" + on);
        }

        PartitionLocal part = domain.getPartition();
        // A domain without a partition is refused before any service is registered.
        if (part == null) {
            throw new InvalidAttributeValueException("No partition assigned for domain.");
        }

        String serviceName = CallCenterService.getServiceName(domainId);
        // Each domain gets its own child thread factory named after its id; dumpAppThreads later
        // walks this factory's thread group to find lingering threads.
        F9ThreadFactory threadFactory = dhsThreadFactory.newThreadFactory("CCS." + domainId);

        // Registration only sets up the service. startService below creates and starts it, and
        // only a successful start puts it into deployedDomainApps.
        vccServiceManager.registerService(serviceName, on.getCanonicalName(),
                CallCenterService.getServiceCallback(serviceName + '.' + domainName, domain, provider, jmsHost, threadFactory, deployingDomainApps),
                CallCenterService.class);

        // Measures time from this point; the start duration is logged with the [timecheck] prefix.
        DurationChecker check = new DurationChecker();

        try {
            CallCenterService app = (CallCenterService)vccServiceManager.startService(serviceName, null);
            check.info(log, "[timecheck] Service " + on.getCanonicalName() + " has been started in %d ms");
            deployedDomainApps.put(domainId, app);
        } finally {
            // Runs whether the start succeeds or throws, so a failed domain does not stay listed
            // as deploying.
            deployingDomainApps.remove(domainId);
        }
    }

    private void deployDomain(DomainLocal domain) throws KnownException, AisException {
        log.debug("Attempting deployDomain - domain=" + domain);

        Long domainId = domain.getId();
        // putIfAbsent makes the guard atomic: the first thread records itself, and a second thread
        // gets the first one back.
        Thread th = underConstructionApps.putIfAbsent(domainId, Thread.currentThread());
        if (th != null) {
            AisExistException e = new AisExistException("domain deployment is already in progress");
            // The exception carries the other thread's stack trace, so the log shows where the
            // running deployment currently is.
            e.setStackTrace(th.getStackTrace());
            log.error(e.getMessage() + " thread=(" + th.getName() + ")", e);
            // This throw happens before the try block, so the finally below does not remove the
            // other thread's guard.
            throw e;
        }

        try {
            if (deployedDomainApps.get(domainId) != null) {
                throw new AisExistException(domainId + " domain already deployed");
            }
            // Partition flag bit 0 refuses disabled accounts and domain flag bit 16 must be set;
            // either rule failing gives a KnownException and no service is registered.
            long flags = domain.getFlags();
            long partFlags = domain.getPartition().getFlags();
            // partition flag 0: account disabled
            if (FlagsUtil.isSet(partFlags, 0)) {
                throw KnownException.createFmt("Disabled Account can'be deployed", domainId);
            }
            // domain flag 16: supports call center
            if (FlagsUtil.isNotSet(flags, 16)) {
                throw KnownException.createFmt("SUPPORTS_CALL_CENTER flag is disabled - domain can'be deployed", domainId);
            }
            log.debug("deploying a call center for " + domain);
            deployApp(domain);
            log.debug("adding domain to deployed domains table");
        } catch (AisExistException | KnownException e) {
            throw e;
        } catch (Throwable e) {
            String msg = "*** SYNCHRONIZE EXCEPTION DURING DEPLOYMENT OF " + domain.getName() + " ***";
            log.error(msg, e);
            try {
                HaDbLogger.logOperation(ModuleAction.DOMAIN_IS_STARTED, msg, domain.getName(), ResultStatus.FAILURE);
            } catch(Throwable e2) {
                log.warn("HA log operation failed (DOMAIN_IS_STARTED [domain ID: " + domain.getPrimaryKey() + "] - FAILURE)", e2);
            }
            throw new KnownException(msg);
        } finally {
            // Releases this thread's guard on every outcome of the try block.
            underConstructionApps.remove(domain.getId());
        }
    }

    private void internalUndeployDomain(Long domainId) {
        // The service is unregistered first. The domain then leaves deployedDomainApps, and if it
        // carries a ready mark for a switchover, its campaign and domain resources are released.
        CallCenterService app = deployedDomainApps.get(domainId);
        // destroy application service
        if (app != null) {
            vccServiceManager.unregisterService(app.getServiceName());
        }
        log.debug("removing domain " + domainId + " from deployed domains table");
        // release maintenance resources
        mswListener.releaseMaintenanceResources(Arrays.asList(deployedDomainApps.remove(domainId)));

    }


    ////////////////// BEGIN DOMAIN REDEPLOYMENT

    private static Collection<DomainThreadDump> dumpAppThreads(CallCenterService app) {
        Collection<DomainThreadDump> dumps = new ArrayList<>();
        String applicationName = app.getClass().getSimpleName();
        ThreadGroup threadGroup = app.getThreadFactory().getThreadGroup();

        // activeCount is only an estimate and threads may start in the meantime, so the array gets
        // 10% headroom (10 threads give 11 slots). enumerate drops threads that do not fit and
        // leaves unused slots null, which the loop skips.
        final Thread[] threads = new Thread[Math.round(threadGroup.activeCount() * 1.1f)];
        // true also collects threads of nested subgroups.
        threadGroup.enumerate(threads, true);
        for (Thread thread : threads) {
            if (thread != null) {
                ThreadGroup grp = thread.getThreadGroup();
                dumps.add(new DomainThreadDump(applicationName, thread.getName(), grp == null ? null : grp.getName(), thread.isDaemon(), thread.getStackTrace()));
            }
        }

        return dumps;
    }

    private static DomainThreadDump dumpThread(String applicationName, Thread thread) {
        ThreadGroup grp = thread.getThreadGroup();
        // A terminated thread has no group, so the group name is then null.
        return new DomainThreadDump(applicationName, thread.getName(), grp == null ? null : grp.getName(), thread.isDaemon(), thread.getStackTrace());
    }

    private static void domainThreadDumpToString(StringBuilder stringBuilder, Collection<DomainThreadDump> dumps) {
        for (DomainThreadDump dump : dumps) {
            stringBuilder.append("Application: ").append(dump.getApplicationName());
            stringBuilder.append(", Thread: ").append(dump.getThreadName());
            // Group name and daemon flag are printed only when the thread still had a group.
            if(dump.getGroupName() != null) {
                stringBuilder.append(", group: ").append(dump.getGroupName()).append(", isDaemon: ").append(dump.isDaemon());
            }
            stringBuilder.append('\n');
            stringBuilder.append("Stack trace: ").append(Arrays.toString(dump.getStack())).append("\n\n");
        }
    }

    @MBeanOperation(description = "Manages domains - destroy domain", impactType = MBeanOperation.ImpactType.ACTION)
    public String destroyDomain(
            @MBeanParameter(name = "domainId", description = "domain identifier") long domainId,
            @MBeanParameter(name = "timeoutMs", description = "timeout in milliseconds") int timeoutMs) throws InterruptedException {
        StringBuilder stringBuilder = new StringBuilder();
        DomainRedeployInfo info = internalDestroyDomain(domainId, timeoutMs);
        stringBuilder.append(domainRedeployInfoToString(info));
        // The success line is added only when no domain threads were found alive; otherwise the
        // output lists their stack traces.
        if (!info.hasDumps()) {
            stringBuilder.append("Domain ").append(domainId).append(" was undeployed successfully.\n");
        }
        return stringBuilder.toString();
    }

    private DomainRedeployInfo internalDestroyDomain(final long domainId, int timeoutMs) throws InterruptedException {
        // snapshot - do not change
        Map<Long, CallCenterService> activeDomains =  new HashMap<>(deployedDomainApps);


        Collection<DomainThreadDump> aliveAfterUndeployment = new ArrayList<>();


        log.debug("destroyDomain - attempt to stop domain " + Long.toString(domainId) + " politely in " + timeoutMs + " ms");

        Thread undeployThread = null;

        // The undeploy runs on its own named thread so that this caller can bound its wait with
        // join(timeoutMs) instead of blocking on an undeploy that hangs.
        try{
            CallCenterService ccs = activeDomains.get(domainId);
            // stop domain
            if(ccs != null) {

                log.info("Destroying domain " + domainId);
                Runnable request = () -> {
                    try {
                        internalUndeployDomain(domainId);

                    } catch (Throwable e1) {
                        log.error("Failed to undeployDomain " + domainId + " gracefully: " + e1.getMessage(), e1);
                    }
                };

                undeployThread = dhsThreadFactory.newThread(request);
                undeployThread.setName("UndeployDomain[" + ccs.getDomainName() + "]");
                undeployThread.start();
            }
            else{
                log.error("Domain " + Long.toString(domainId) + " tried to stop is not running.");
            }
        } catch(Throwable e) {
            log.error("Failed to undeployDomain " + domainId + " gracefully: " + e.getMessage(), e);
        }

        // make sure that domain is turned off
        CallCenterService app = null;
        try {
            // Uses the same snapshot, so a domain that was not deployed when the call began skips
            // all waiting and yields an empty dump list.
            app = activeDomains.get(domainId);
            if (null == app) {
                log.debug("domain " + domainId + " is not in service.");
            } else {
                log.debug("Waiting for domain " + domainId + " to stop.");
                // join returns after at most timeoutMs even if the undeploy is still running; a
                // still-running undeploy is then logged with its stack but not stopped.
                undeployThread.join(timeoutMs);

                if (undeployThread.isAlive()) {
                    log.debug(dumpThreadToString("Undeploy thread is alive after timeout", app.getClass().getSimpleName(), undeployThread));
                }

                // A fixed one-second pause gives the domain's threads time to end before they are
                // checked. If some remain, a further configured wait (5000 ms by default) follows
                // before their stacks are captured as still alive.
                Thread.sleep(1000);

                if (app.activeThreadsExist()) {
                    Thread.sleep(getUndeploySingleDomainThreadTimeoutMs());

                    aliveAfterUndeployment.addAll(dumpAppThreads(app));
                }
            }

            // The returned info lists only the threads still active after the waits; an empty list
            // is what destroyDomain reports as success.
            return new DomainRedeployInfo(domainId, System.currentTimeMillis(), aliveAfterUndeployment);

        } finally {
            // The finally block logs a newly built info carrying the same dump list, so the
            // outcome is logged on the exception path too.
            log.debug(domainRedeployInfoToString(new DomainRedeployInfo(domainId, System.currentTimeMillis(), aliveAfterUndeployment)));
        }
    }

    private static String dumpThreadToString(String msg, String applicationName, Thread thread) {
        final StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(msg).append("\n");
        // The thread's own name is passed in the application-name position of the dump.
        domainThreadDumpToString(stringBuilder, Arrays.asList(dumpThread(thread.getName(), thread)));

        return stringBuilder.toString();
    }

    private static String domainRedeployInfoToString(DomainRedeployInfo info) {
        final StringBuilder stringBuilder = new StringBuilder();

        // Empty string when no threads survived, so callers can append the result unconditionally.
        if (info.getAliveAfterUndeployment().size() > 0) {
            stringBuilder.append("The following threads were alive after " + "undeployment for domain ").append(info.getDomainId()).append("\n");
            domainThreadDumpToString(stringBuilder, info.getAliveAfterUndeployment());
        }
        return stringBuilder.toString();
    }

    /**
     * Stops domain (if it is active) and then deploys it again
     * @param domainId - domain identifier
     * @param timeoutMs - timeout in milliseconds (for stopping the domain)
     * @return description of threads still alive after undeployment, or the error message
     * @throws InterruptedException interrupted
     */
    @MBeanOperation(description = "Manages domains - redeploy domain", impactType = MBeanOperation.ImpactType.ACTION)
    public String redeployDomain(
            @MBeanParameter(name = "domainId", description = "domain identifiers") long domainId,
            @MBeanParameter(name = "timeoutMs", description = "timeout in milliseconds") int timeoutMs) throws InterruptedException {
        try {
            // Returns the surviving-thread report followed by a newline, or the KnownException's
            // message when the domain cannot be found or deployed.
            return domainRedeployInfoToString(internalRedeployDomain(domainId, timeoutMs)) + '\n';
        } catch (KnownException e) {
            return e.getMessage() + '\n';
        }
    }

    public DomainRedeployInfo internalRedeployDomain(long domainId, int timeoutMs) throws InterruptedException, KnownException {

        try {
            // The domain is looked up again after the destroy, so the new deployment sees the
            // current flags and partition.
            DomainLocalHome domainHome = LocalHomes.getDomainHome(false);

            // The destroy returns even if the domain did not fully stop. deployDomain then throws
            // AisExistException if the domain is still in deployedDomainApps or under
            // construction, and that surfaces as a KnownException.
            DomainRedeployInfo info = internalDestroyDomain(domainId, timeoutMs);
            Thread.sleep(1000);
            // turns domain on
            DomainLocal domain = domainHome.findById(domainId);
            deployDomain(domain);
            return info;
        } catch (FinderException e) {
            throw new KnownException("Couldn't find domain object id=" + domainId + " (" + e.getMessage() + ")");
        } catch (AisException e) {
            throw new KnownException("Domain id=" + domainId + " (" + e.getMessage() + ")");
        }
    }

    @Override
    @MBeanOperation(description = "Manages domains - redeploy domain asynchronously", impactType = MBeanOperation.ImpactType.ACTION)
    public void asyncRedeployDomain(
            @MBeanParameter(name = "domainIds", description = "domain identifiers") Collection<Long> domainIds,
            @MBeanParameter(name = "timeoutMs", description = "timeout in milliseconds") int timeoutMs,
            @MBeanParameter(name = "requestId", description = "request identifier") long requestId,
            @MBeanParameter(name = "callbackHostId", description = "id of host to send redeploy result to") long callbackHostId) {
        log.info("ENTRY asyncRedeployDomain(): timeout = " + timeoutMs + "; requestId = " + requestId + "; callbackHostId" +
                callbackHostId + "; domains =" +  domainIds);

        log.debug("redeployThreadPool usage: activeCount = " + redeployThreadPool.getActiveCount() +
                "; currentPoolSize = " + redeployThreadPool.getPoolSize() +
                "; largestPoolSize = " + redeployThreadPool.getLargestPoolSize() +
                "; queueSize = " + redeployThreadPool.getQueue().size() +
                "; maxQueueSize: " + redeployThreadPoolMaxQueueSize);

        String callbackHostname0;
        try {
            // If the callback host id cannot be found, results are sent to every host instead.
            callbackHostname0 = LocalHomes.getHostHome(false).findById(callbackHostId).getName();
        } catch (FinderException e) {
            callbackHostname0 = DCComProvider.HOST_ALL;
        }
        // Final copies are needed because the anonymous Runnable below captures them.
        final String callbackHostname = callbackHostname0;
        final DCComProvider dccomProvider = this.dccomProvider;

        // One task per domain, so domains redeploy in parallel up to the pool size and the rest
        // wait in the unbounded queue.
        for (long l : domainIds) {
            final long domainId = l;

            redeployThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each task sends exactly one message tagged with requestId: success with
                        // the dump info, or failure with a reason. A failure to send is only
                        // logged.
                        DomainRedeployInfo info = internalRedeployDomain(domainId, timeoutMs);
                        // send result
                        dccomProvider.sendMessage(DCComProvider.DATACENTER_ALL, callbackHostname, new DomainRedeploySuccessMessage(requestId, info));
                    } catch(KnownException e) {
                        log.error("", e);
                        try {
                            dccomProvider.sendMessage(DCComProvider.DATACENTER_ALL, callbackHostname,
                                    new DomainRedeployFailureMessage(requestId, domainId,
                                            e.getMessage())
                            );
                        } catch (DCComException e1) {
                            log.error("", e1);
                        }
                    } catch (InterruptedException e) {
                        log.info("", e);
                        // Restores the interrupt flag after reporting, so the pool thread still
                        // sees the interruption.
                        Thread.currentThread().interrupt();
                        try {
                            dccomProvider.sendMessage(DCComProvider.DATACENTER_ALL, callbackHostname,
                                    new DomainRedeployFailureMessage(requestId, domainId,
                                            "Domain redeployment has been interrupted.")
                            );
                        } catch (DCComException e1) {
                            log.error("", e1);
                        }
                    } catch(Exception e) {
                        log.error("", e);
                        Thread.currentThread().interrupt();
                        try {
                            dccomProvider.sendMessage(DCComProvider.DATACENTER_ALL, callbackHostname,
                                    new DomainRedeployFailureMessage(requestId, domainId,
                                            "Unexpected error while domain redeployment. " + (e.getMessage() == null ? e.getClass() : e.getMessage()))
                            );
                        } catch (DCComException e1) {
                            log.error("", e1);
                        }
                    }
                }
            });
        }

        // Queue length measured after all submissions; tasks already taken by pool threads are not
        // counted.
        int queueSize = redeployThreadPool.getQueue().size();
        if (queueSize > redeployThreadPoolMaxQueueSize) {
            redeployThreadPoolMaxQueueSize = queueSize;
            log.info("redeployThreadPoolMaxQueueSize = " + redeployThreadPoolMaxQueueSize);
        }

    }

    ////////////////// END DOMAIN REDEPLOYMENT

    @Override
    @MBeanOperation(description = "Channel services synchronization", impactType = MBeanOperation.ImpactType.ACTION)
    public synchronized void syncChannelServices() {
        // A failing channel service is logged and skipped so the others are still updated. The
        // method is synchronized on this instance, like sync, initializeService and
        // destroyService.
        for (ChannelService cs : channelServiceLoaderService.getChannelServices()) {
            try {
                cs.updateFromDB();
            } catch(RuntimeException e) {
                log.warn("Can't update ChannelService " + cs.getServiceName(), e);
            }
        }
    }

    @Override
    @MBeanOperation(description = "Domain synchronization", impactType = MBeanOperation.ImpactType.ACTION)
    public synchronized void sync() {
        try {
            // Any Throwable is logged and not rethrown, so the operation returns normally whether
            // or not the sync succeeded.
            notificationService.sync();

            log.info("notification service sync operation completed");
        } catch (Throwable e) {
            log.error("*** EXCEPTION SYNCHRONIZING DOMAINS ***", e);
        }
    }

    // Created lazily by getAMFHandle; volatile so that the unlocked first check there sees a fully
    // published handle.
    protected volatile AmfHandle amfHandle= null;
    protected final Object amfHandleMonitor = new Object();

    // Set in initializeService: the per-domain undeploy timeout (default 600000 ms), which
    // getDestroyDomainTimeoutMs scales, and the extra wait for lingering domain threads (default
    // 5000 ms) used by internalDestroyDomain.
    private int undeploySingleDomainTimeoutMs;
    private int undeploySingleDomainThreadTimeoutMs;


    // Default 0.0, which leaves the destroy timeout at the single-domain value whatever the number
    // of deployed domains.
    private double undeployTimeoutScaleFactor;

    private synchronized int getUndeploySingleDomainThreadTimeoutMs() {
        return undeploySingleDomainThreadTimeoutMs;
    }

    AmfHandle getAMFHandle() throws AisLibraryException  {
        // Double-checked lazy creation under amfHandleMonitor. The callbacks point back to this
        // object, so AMF set and remove requests arrive at setCsiCallback and removeCsiCallback.
        // initializeService calls this first when it registers the component.
        if(null == amfHandle) {
            synchronized (amfHandleMonitor){
                if(null == amfHandle) {
                    AmfHandle.Callbacks callbacks = new AmfHandle.Callbacks();
                    callbacks.setCsiCallback = this;
                    callbacks.removeCsiCallback = this;
                    amfHandle = HaServiceInitializer.initializeHandle(callbacks, null, OBJECT_NAME);
                }
            }
        }
        return amfHandle;
    }

    void sendHAResponse(long invocation, AisStatus aisStatus) throws AisLibraryException, AisTimeoutException, AisTryAgainException, AisBadHandleException, AisInvalidParamException, AisNoMemoryException, AisNoResourcesException, AisUnavailableException {
        // Despite the declared exceptions, every failure in getting the handle or sending the
        // response is caught and logged here.
        try{
            getAMFHandle().response(invocation, aisStatus);
        } catch(Exception e) {
            log.error("Error sending response to invocation " + invocation, e);
        }
    }

    // Component name that the JMX overload of setCsiCallback passes when it forwards an operator's
    // request.
    public static String HA_COMPONENT_NAME = "domainHostService";
    public static String HA_CSI_NAME_PREFIX = "domain";

    @Override
    public void setCsiCallback(long invocation,
                               String componentName, HaState haState,
                               CsiDescriptor csiDescriptor) {

        if (log.isDebugEnabled()) {
            log.debug("HaState." + haState.name() + " requested for csi '"
                    + csiDescriptor.csiName + "' (componentName='"
                    + componentName + "', invocation=" + invocation + ").");
        }

        try {
            // Domain id taken from the CSI name. Any failure from here on is caught at the end of
            // the method and answered with ERR_FAILED_OPERATION.
            Long domainId = HaUtils.getDomainIdFromCsiName(csiDescriptor.csiName);
            TtsClientService ttsClient = ttsClientService;

            // The report-host list and the domain's TTS data are refreshed on a separate thread
            // that nothing waits for. This refresh therefore runs alongside the deployment started
            // below and may finish after it.
            Thread syncThread = dhsThreadFactory.newThread(new LoggingRunnable(log) {
                @Override
                public void runLogged() throws Exception {
                    ReportHostsProvider.getSingleton().forceUpdate();
                    ttsClient.syncDb(domainId);
                    log.info("tts service sync operation completed for domain " + domainId);
                }
            });
            syncThread.setName("Sync TTS and report before deploy domain " + domainId);
            syncThread.start();

            // A snapshot taken here decides whether the domain counts as running, independent of
            // later changes to the live map.
            Map<Long, CallCenterService> activeDomains = new HashMap<>(deployedDomainApps);

            DomainLocal domain = domainLH.findById(domainId);

            switch(haState) {

                case ACTIVE:

                    if (null != domain) {
                        // For a new domain, the shared listeners are attached to its maintenance
                        // manager before the deployment starts. The HA response is sent later by
                        // DeployDomainRequest, not here.
                        if (!activeDomains.containsKey(domainId)) {
                            Runnable request = new DeployDomainRequest(domain, invocation);
                            MaintenanceUtils.getMaintenanceManager(domainId).addSwitchoverListener(mswListener);
                            MaintenanceUtils.getMaintenanceManager(domainId).addResourceListener(mswResListener,  ResourceType.DOMAIN, ResourceType.CAMPAIGNS);

                            // With the pool enabled (the default), the task renames the pool
                            // thread it borrows; otherwise a dedicated, named thread runs the
                            // request.
                            if (isUseRedeployThreadPool()) {
                                LoggingRunnable task = new LoggingRunnable(log) {
                                    @Override
                                    public void runLogged() {
                                        setThreadName("DeployDomain[" + domain.getName() + "]");
                                        request.run();
                                    }
                                };

                                redeployThreadPool.submit(task);
                            } else {
                                Thread deployThread = dhsThreadFactory.newThread(request);
                                deployThread.setName("DeployDomain[" + domain.getName() + "]");
                                deployThread.start();
                            }
                        } else {
                            log.error(csiDescriptor.csiName + ", you are trying to start is already running.");
                            // Answers at once with ERR_EXIST, and no second deployment is started.
                            sendHAResponse(invocation, AisStatus.ERR_EXIST);
                        }
                    } else {
                        log.error("Couldn't find " + csiDescriptor.csiName);
                        sendHAResponse(invocation, AisStatus.ERR_UNAVAILABLE);
                    }
                    break;

                // Only ACTIVE is acted on. These HA states and unknown ones are answered with
                // ERR_NOT_SUPPORTED, and no domain is touched.
                case QUIESCED:
                case QUIESCING:
                case STANDBY:
                    if (log.isDebugEnabled()) {
                        log.debug("Unsupported HaState." + haState.name() + " has been requested"
                                + " (componentName= '"
                                + componentName + "', invocation='" + invocation + "', csiName='"
                                + csiDescriptor.csiName + "').");
                    }
                    sendHAResponse(invocation, AisStatus.ERR_NOT_SUPPORTED);
                    break;

                default:
                    log.error("Unknown HaState has been requested: " + haState.name() + "(" + haState.getValue()+ ")");
                    sendHAResponse(invocation, AisStatus.ERR_NOT_SUPPORTED);
                    break;

            }
            log.info("Started domain " + domain.getId() + " synchronization");
        } catch(Throwable e ) {
            // Reports the failure to AMF first; a failure to send even that is logged, and then
            // the original error is logged.
            try {
                sendHAResponse(invocation, AisStatus.ERR_FAILED_OPERATION);
            } catch(Exception ex) {
                log.error("Couldn't send response back to AMF.");
            }
            log.error("*** EXCEPTION setCsiCallback ***", e);
        }
    }

    /**
     * MBean operation that starts or stops a domain.
     *
     * @param invocation invocation
     * @param haState  - required status (ACTIVE, QUIESCED, QUIESCING, STANDBY)
     * @param csiName  - domain reference in format 'domain/domainId'
     */
    @MBeanOperation(description = "Manages domains - start or stop them", impactType = MBeanOperation.ImpactType.ACTION)
    public void setCsiCallback(
            @MBeanParameter(name = "invocation") long invocation,
            @MBeanParameter(name = "haState", description = "required status (ACTIVE, QUIESCED, QUIESCING, STANDBY)") String haState,
            @MBeanParameter(name = "csiName", description = "domain reference in format 'domain/domainId'") String csiName) {

        // Lets an operator drive the same path as an AMF callback. HaState.valueOf needs an exact
        // enum constant name and throws IllegalArgumentException for anything else. Only the CSI
        // name is filled in the descriptor.
        assert(null != haState): "haState should not be null";
        assert(null != csiName): "csiName should not be null";

        HaState haS = HaState.valueOf(haState);

        CsiDescriptor descriptor = new CsiDescriptor();
        descriptor.csiName = csiName;

        setCsiCallback(invocation, HA_COMPONENT_NAME, haS, descriptor);
    }

    // Runs an HA-requested undeploy on its own thread and answers the given invocation when done;
    // a null invocation means no answer is sent.
    private class UndeployDomainRequest implements Runnable {
        final Long domainId;
        final String domainName;
        private final Long haInvocation;

        public UndeployDomainRequest(Long domainId, String domainName, Long haInvocation) {
            this.domainId = domainId;
            this.domainName = domainName;
            this.haInvocation = haInvocation;
        }

        @Override
        public void run() {

            try {
                // Waits up to the scaled timeout from getDestroyDomainTimeoutMs. OK is sent even
                // if some domain threads stayed alive, since those appear only in the returned
                // text, which is not used here.
                destroyDomain(domainId, getDestroyDomainTimeoutMs());

                if(null != haInvocation) {
                    sendHAResponse(haInvocation, AisStatus.OK);
                }
            } catch (Throwable e) {

                if (null != haInvocation) {
                    try {
                        sendHAResponse(haInvocation, AisStatus.ERR_FAILED_OPERATION);
                    } catch (Exception ex) {
                        log.debug("Coudn't send response back to AMF.", ex);
                    }
                }

                log.error("*** SYNCHRONIZE EXCEPTION DURING UNDEPLOYMENT OF " + domainName + " ***", e);
            }
        }

        @Override
        public String toString() {
            return "UndeployDomainRequest{domain=" + domainName + "}";
        }
    }

    // Runs a deployment for an HA ACTIVE request and answers the invocation. It sends OK on
    // success and ERR_FAILED_OPERATION for a KnownException or any unexpected error. Other AIS
    // errors answer with their own status, such as that of the AisExistException deployDomain
    // throws during a concurrent deployment.
    class DeployDomainRequest implements Runnable {

        DomainLocal domain;
        private final Long haInvocation;

        public DeployDomainRequest(DomainLocal domain, Long haInvocation) {
            this.domain = domain;
            this.haInvocation = haInvocation;
        }

        @Override
        public void run() {
            try {

                try {

                    // A domain that is already deployed when the task runs is skipped, and no HA
                    // answer is sent for it.
                    if(!deployedDomainApps.containsKey(domain.getId())) {

                        if (log.isDebugEnabled()) {
                            log.debug("going to deploy domain " + domain.getName());
                        }

                        try {
                            deployDomain(domain);
                            String resultMessage = "Domain " + domain.getName() + " (id=" + domain.getId() + ") is started.";
                            try {
                                // A success is recorded in the HA log before OK is sent; a failure
                                // to write the log only produces a warning.
                                HaDbLogger.logOperation(ModuleAction.DOMAIN_IS_STARTED, resultMessage, domain.getName(), ResultStatus.SUCCESS);
                            } catch(Throwable e) {
                                log.warn("HA log operation failed (DOMAIN_IS_STARTED [domain ID: " + domain.getPrimaryKey() + "] - SUCCESS)", e);
                            }
                        } catch (KnownException e) {
                            log.error("", e);
                            if(null != haInvocation) {
                                sendHAResponse(haInvocation, AisStatus.ERR_FAILED_OPERATION);
                            }
                            // Returns after the failure answer so that OK below is not sent as
                            // well.
                            return;
                        }

                        if(null != haInvocation) {
                            sendHAResponse(haInvocation, AisStatus.OK);
                        }
                    }
                } catch (AisException e) {
                    if (null != haInvocation) {
                        // e.cause is the AIS status carried by the exception, forwarded unchanged
                        // as the answer.
                        sendHAResponse(haInvocation, e.cause);
                    }
                }
            } catch (Throwable e) {

                if (null != haInvocation) {
                    try {
                        sendHAResponse(haInvocation, AisStatus.ERR_FAILED_OPERATION);
                    } catch (Exception ex) {
                        log.debug("Couldn't send response back to AMF.", ex);
                    }
                }

                // Unexpected errors are also recorded as a failed DOMAIN_IS_STARTED operation in
                // the HA log.
                String msg = "*** SYNCHRONIZE EXCEPTION DURING DEPLOYMENT OF " + domain.getName() + " ***";
                log.error(msg, e);
                try {
                    HaDbLogger.logOperation(ModuleAction.DOMAIN_IS_STARTED, msg, domain.getName(), ResultStatus.FAILURE);
                } catch(Throwable e2) {
                    log.warn("HA log operation failed (DOMAIN_IS_STARTED [domain ID: " + domain.getPrimaryKey() + "] - FAILURE)", e2);
                }
            }
        }

        @Override
        public String toString() {
            return "DeployDomainRequest {domain=" + domain + "}";
        }
    }

    @MBeanOperation(description = "Generates a test calls", impactType = MBeanOperation.ImpactType.ACTION)
    public String genTestCalls(
            @MBeanParameter(name = "partName", description = "Partition name") String partName,
            @MBeanParameter(name = "domainName", description = "Category") String domainName,
            @MBeanParameter(name = "type", description = "A type of calls (inbound etc)") int type,
            @MBeanParameter(name = "maxSecs", description = "Maximum call length") int maxSecs,
            @MBeanParameter(name = "num", description = "Number of calls") int num,
            @MBeanParameter(name = "intSecs", description = "Maximum delay between calls") int intSecs,
            @MBeanParameter(name = "realTime", description = "(not used)") boolean realTime,
            @MBeanParameter(name = "callNum", description = "ANI/DNIS") String callNum) {
        // Takes the test-call parameters but returns only this fixed message; no calls are
        // generated.
        return "Test calls are not implemented in new CDR";
    }

    // Simulates one logged call: it waits timeInQueue seconds, starts the session, waits out the
    // rest of the call length plus one second, then ends the call and the session.
    class TestCall implements Runnable {
        int timeInQueue;
        int callLen;
        long disposition;
        LoggedCall call;

        /**
         *
         * @param timeInQueue  sleep in queue
         * @param callLen call length
         * @param disposition  call disposition
         * @param call call info
         */
        TestCall(int timeInQueue, int callLen, long disposition, LoggedCall call) {
            this.timeInQueue = timeInQueue;
            this.callLen = callLen;
            this.disposition = disposition;
            this.call = call;
        }

        @Override
        public void run() {
            try {
                try {
                    // An interrupt only cuts the wait short; the call still goes ahead.
                    Thread.sleep(timeInQueue * 1000);
                } catch (InterruptedException e) {
                }

                call.startSession();
                log.debug("call started, waiting " + callLen + " seconds");
                try {
                    // Example: timeInQueue 3 and callLen 10 give a 3000 ms wait in queue, then
                    // 1000 + 7 * 1000 = 8000 ms of call.
                    Thread.sleep(1000 + (callLen - timeInQueue) * 1000);
                } catch (InterruptedException e) {
                }

                call.endCall();

                // Calls of 0 or 1 second end with disposition -5 instead of the given one.
                if (callLen >= 0 && callLen < 2) {
                    call.endSession(-5L);
                } else {
                    call.endSession(disposition);
                }
            } catch (Exception e) {
                log.error("Error during test call", e);
            }
        }
    }

    protected void handleExportScript(String xmlValue, String dName, String cName) {
        try {
            // The file name is the domain name followed by the campaign name, and the script
            // extension is appended when the stream is opened.
            File f = new File(AudioConstants.CAMPAIGN_DIR, dName+cName);

            try (FileOutputStream fos = new FileOutputStream(f +".five9ivr")) {
                // getBytes uses the platform default character set.
                fos.write(xmlValue.getBytes());
                fos.flush();
            }

           log.info("Wrote script to this file: "+f.getAbsolutePath()+".five9ivr");

        } catch (Exception e){
            e.printStackTrace();
            String s = e.getMessage();
            String realMessage = new String();
            String exception = "java.lang.Exception:";
            // "java.lang.Exception:" is 20 characters long. The extracted text therefore starts
            // right after the last occurrence of that prefix and ends one character before the end
            // of the message.
            int index = s.lastIndexOf(exception);
            if (index != -1){
                realMessage = s.substring(index + 20, s.length() - 1);
            } else {
                realMessage = s;
            }
            log.info("Could not write script because of: \n" + realMessage);
        }
    }

    @PostConstruct
    private synchronized void initializeService() {
        try {
            ObjectName oName = new ObjectName(OBJECT_NAME);
            // The thread factory comes first, because the executors, per-domain factories and
            // deployment threads made later all derive from it.
            dhsThreadFactory = F9ThreadFactoryFactory.newThreadFactory(oName.getCanonicalName());
            destroyWeb2CampainsTopicsExecutor = Executors.newSingleThreadExecutor(dhsThreadFactory.newThreadFactory("DestroyWeb2CampaignThreadPool"));

            coreHostId = EJBUtils.getThisHost(false).getId();

                // Pool size and keep-alive come from configuration, with defaults of 100 threads
                // and 5 seconds.
                int redeployThreadPoolMaxSize = LocalHomes.getVccConfigHome(
                        false).getIntValue("com.syratec.inf.domain.DomainHostService.redeployThreadPoolMaxSize",
                        REDEPLOY_THREAD_POOL_DEFAULT_MAX_SIZE);

            int redeployThreadPoolKeepAliveSec = LocalHomes.getVccConfigHome(false).getIntValue(
                        "com.syratec.inf.domain.DomainHostService.redeployThreadPoolKeepAliveSec",
                        REDEPLOY_THREAD_POOL_DEFAULT_KEEP_ALIVE_SEC);

            useRedeployThreadPool = LocalHomes.getVccConfigHome(false).getBooleanValue("com.syratec.inf.domain.DomainHostService.useRedeployThreadPool", true);
            // Core and maximum size are equal and the queue is unbounded, so the pool never grows
            // past the configured size and extra tasks wait. allowCoreThreadTimeOut lets even core
            // threads exit after the keep-alive, so a pool that stays idle ends up holding no
            // threads.
            redeployThreadPool = new ThreadPoolExecutor(redeployThreadPoolMaxSize, redeployThreadPoolMaxSize, redeployThreadPoolKeepAliveSec, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    dhsThreadFactory.newThreadFactory("RedeployThreadPool"));
            redeployThreadPool.allowCoreThreadTimeOut(true);

            // Defaults: 10 * 60 * 1000 = 600000 ms to undeploy one domain, and 5000 ms of extra
            // wait for lingering domain threads.
            undeploySingleDomainTimeoutMs = LocalHomes.getVccConfigHome(false).getIntValue("com.syratec.inf.domain.DomainHostService.undeploySingleDomainTimeoutMs", 10 * 60 * 1000);
            undeploySingleDomainThreadTimeoutMs = LocalHomes.getVccConfigHome(false).getIntValue("com.syratec.inf.domain.DomainHostService.undeploySingleDomainThreadTimeoutMs", 5 * 1000);

            // Scale factor for the destroy timeout: single timeout * (1 + factor * deployed
            // domains / available processors), capped at 900000 ms. Example: factor 0.5, 4 domains
            // and 8 cores give 600000 * 1.25 = 750000 ms; 16 domains would give 1200000, which is
            // capped to 900000.
            undeployTimeoutScaleFactor = LocalHomes.getVccConfigHome(false).getDoubleValue("com.syratec.inf.domain.DomainHostService.undeployTimeoutScaleFactor", 0.0);

            dh = EJBUtils.getThisDomainHost(false);
            jmsHost = dh.getJmsHost();
            // A domain host without a JMS host setting falls back to the host's own name.
            if( jmsHost == null ){
                jmsHost = dh.getHost().getName();
            }

            domainLH = LocalHomes.getDomainHome(false);

            // provider for this host
            try {
                // Any failure here, including a host without a provider, becomes
                // ObjectNotFoundException, which the outer catch turns into a startup failure.
                HostLocal host = EJBUtils.getThisHost(false);
                if (null == host.getProvider()) throw new Exception("Provider is not specified for this host.");
                provider = host.getProvider();
            } catch (Exception e) {
                throw new ObjectNotFoundException("Couldn't obtain provider for this host.");
            }

            haStatus = LocalHomes.getHAStatusHome().create();

            // The domain maps exist only from here on; getNumDomainsDeployed reports -1 before
            // this point.
            deployedDomainApps = Maps.newConcurrentMap();
            underConstructionApps = Maps.newConcurrentMap();

            chatMessageSender = new ChatMessageSender();

            // Brings this host's software records in line with the built-in lists before any
            // domain is deployed.
            updateSoftwareVersions();

            // Creates the AMF handle on first use and registers the component with it.
            getAMFHandle().getComponentRegistry().registerComponent();

            // Logins are enabled only after the maps, HA status, provider and AMF registration are
            // in place.
            disableLogins = false;

            // Host-wide switchover and resource listeners; setCsiCallback attaches the same
            // listener objects to each domain's manager.
            SwitchoverManager mManager = MaintenanceUtils.getMaintenanceManager();
            mManager.addSwitchoverListener(mswListener);
            mManager.addResourceListener(mswResListener, ResourceType.DOMAIN, ResourceType.CAMPAIGNS);

            // Registers this object for remote calls under REMOTE_IFACE_NAME and builds a proxy
            // for the same name, through which onPrepareSwitchover queries the peer.
            mManager.registerRemoteCallHandler(REMOTE_IFACE_NAME, this);
            mmRemoteHost = mManager.createRemoteServiceProxy(REMOTE_IFACE_NAME, IRemoteDomainHost.class);

            // From here on, onDCComMessage receives data-center messages.
            dccomProvider.addListener(this);

            try {
                // A failed NAS initialization is only logged as a warning and does not stop
                // startup.
                NASFileUtilImpl.initIfNeed();
            } catch (Exception e) {
                log.warn("failed to initialize the NASFileSubsystem");
            }


        } catch (Exception e) {
            // Any failure aborts startup, rethrown as a RuntimeException from the PostConstruct
            // method.
            log.error("Can not start service: " + e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    private void updateSoftwareVersions() {
        // The first pass only reads and counts the changes it would make. The writing pass, which
        // loads the domain host read-write, runs only when that count is above zero.
        if (updateSoftwareVersionsInternal(false)) {
            updateSoftwareVersionsInternal(true); // perform records update only if necessary
        }
    }

    private boolean updateSoftwareVersionsInternal(boolean readWrite) {
        // Both passes run the same comparisons; readWrite decides whether changes are applied or
        // only counted. The method returns true when any record was, or would be, added, updated
        // or removed, and false on any exception.
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            DomainHostLocal dh = EJBUtils.getThisDomainHost(readWrite);
            log.info(String.format((readWrite ? "Updating" : "Checking") + " DH software records for domain host %1$s (id = %2$d)", dh.getName(), dh.getId()));

            String timeStamp = new Date(System.currentTimeMillis()).toGMTString();
            Collection<DomainHostSoftwareLocal> softVersions = CollectionDecorator.genericsCast(dh.getDomainHostSoftware());

            boolean found;
            int recordsAdded = 0;
            int recordsUpdated = 0;
            int recordsRemoved = 0;

            // delete obsolete records
            try {
                // Each obsolete name removes at most one matching record. break also ends the loop
                // right after the collection has been changed.
                for (String obsoleteSwName : DomainHostSoftwareData.OBSOLETE_SOFTWARE) {
                    for (DomainHostSoftwareLocal item: softVersions) {
                        if (obsoleteSwName.equals(item.getName())) {
                            if (readWrite) {
                                softVersions.remove(item);
                                item.remove();
                                log.info(String.format("Removed obsolete software record '%1$s'", obsoleteSwName));
                            }
                            recordsRemoved++;
                            break;
                        }
                    }
                }

                // delete temporary test records
                Collection<DomainHostSoftwareLocal> recordsToDelete = new ArrayList<>();
                for (DomainHostSoftwareLocal item: softVersions) {
                    // Records aimed at a specific domain or user count as temporary and are
                    // dropped. They are gathered first and removed in a second loop, so the
                    // collection is not changed while it is being iterated.
                    if ((item.getTargetDomain() != null) || (item.getTargetUsername() != null)) {
                        recordsToDelete.add(item);
                    }
                }
                for (DomainHostSoftwareLocal item: recordsToDelete) {
                    if (readWrite) {
                        log.info("Removed temporary software record for " + item.getTargetDomain() + '/' + item.getTargetUsername());
                        softVersions.remove(item);
                        item.remove();
                    }
                    recordsRemoved++;
                }
            } catch (Exception ex) {
                // A failure while removing records is logged, and the update step below still
                // runs.
                log.error("updateSoftwareVersions() exception while removing obsolete software records. Skipping", ex);
            }

            // update records
            for (DomainHostSoftwareData.SoftwareData sw : DomainHostSoftwareData.SOFTWARE_LIST) {
                found = false;
                for (DomainHostSoftwareLocal item: softVersions) {
                    // Standard software is matched on both name and subtype, so one name can have
                    // several records that differ by subtype.
                    if (sw.name.equals(item.getName()) && sw.subType == item.getSoftwareSubType()) {
                        String oldVersion = item.getVersion();
                        String oldJnlpTimestamp = item.getJnlpTimestamp();
                        String oldTemplateName = item.getTemplateName();
                        String oldConfigName = item.getConfigName();
                        SoftwareType oldSoftwareType = null;
                        try {
                            // A stored type that cannot be resolved is treated as null, so it
                            // differs from the listed type unless that is null too, and the type
                            // is rewritten.
                            oldSoftwareType = SoftwareType.findByLocal(item.getSoftwareType());
                        } catch (Exception e) {
                            log.warn(String.format("Error obtaining old SoftwareType value for software record '%1$s': %2$s. Treating as NULL.", sw.name, e.toString()));
                        }

                        boolean changed = false;
                        StringBuilder updateLog = new StringBuilder();

                        boolean updateVersion = !sw.version.equals(oldVersion);

                        if (sw.type != oldSoftwareType) {
                            if (readWrite) item.setSoftwareType(sw.type.getLocal());
                            changed = true;
                            updateLog.append(String.format("software type changed from '%1$s' to '%2$s'; ", String.valueOf(oldSoftwareType), sw.type.toString()));
                        }

                        if (updateVersion) {
                            if (readWrite) item.setVersion(sw.version);
                            changed = true;
                            updateLog.append(String.format("version changed from '%1$s' to '%2$s'; ", oldVersion, sw.version));
                        }

                        // The JNLP timestamp is renewed when the version changes or when none is
                        // stored yet.
                        if (updateVersion || StrUtils.isEmpty(oldJnlpTimestamp)) {
                            if (readWrite) item.setJnlpTimestamp(timeStamp);
                            changed = true;
                            updateLog.append(String.format("jnlp timestamp changed from '%1$s' to '%2$s'; ", oldJnlpTimestamp, timeStamp));
                        }

                        if (!sw.templateName.equals(oldTemplateName)) {
                            if (readWrite) item.setTemplateName(sw.templateName);
                            changed = true;
                            updateLog.append(String.format("template name changed from '%1$s' to '%2$s'; ", oldTemplateName, sw.templateName));
                        }

                        if (!sw.configName.equals(oldConfigName)) {
                            if (readWrite) item.setConfigName(sw.configName);
                            changed = true;
                            updateLog.append(String.format("config name changed from '%1$s' to '%2$s'; ", oldConfigName, sw.configName));
                        }

                        // A record counts once however many of its fields changed.
                        if (changed) {
                            recordsUpdated++;
                            log.info(String.format("Updated software record '%1$s': %2$s", sw.name, updateLog.toString()));
                        } else {
                            log.debug(String.format("Software record '%1$s' was not changed.", sw.name));
                        }

                        found = true;
                        break;
                    }
                }

                // create new record
                if (!found) {
                    // A listed entry with no matching record is created with all fields, the
                    // current timestamp and this domain host as owner.
                    if (readWrite) {
                        DomainHostSoftwareLocal dhsLocal = LocalHomes.getDomainHostSoftwareHome(true).create();
                        dhsLocal.setName(sw.name);
                        dhsLocal.setSoftwareType(sw.type.getLocal());
                        dhsLocal.setVersion(sw.version);
                        dhsLocal.setJnlpTimestamp(timeStamp);
                        dhsLocal.setTemplateName(sw.templateName);
                        dhsLocal.setConfigName(sw.configName);
                        dhsLocal.setDomainHost(dh);
                        dhsLocal.setSoftwareSubType(sw.subType);
                        log.info(String.format("Added new software record '%1$s': version is '%2$s'; jnlp timestamp is '%3$s'; software type is '%4$s'; template name is '%5$s'; config name is '%6$s'; software subtype is '%7$s'", sw.name, sw.version, timeStamp, sw.type.toString(), sw.templateName, sw.configName, sw.subType));
                    }
                    recordsAdded++;
                }
            }

            log.info("Integrations software check");
            int integrationsRecordsAdded = 0;
            int integrationsRecordsUpdated = 0;
            // add integrations software records, if any
            for (DomainHostSoftwareData.SoftwareData sw : DomainHostSoftwareData.INTEGRATIONS_SOFTWARE_LIST) {
                found = false;
                for (DomainHostSoftwareLocal item: softVersions) {
                    // Integrations software is matched by name only, and only its version is
                    // maintained. A new version is written only when isMajorVersionDifference
                    // reports a difference, so a minor step is only logged.
                    if (sw.name.equals(item.getName())) {
                        String itemVersion = item.getVersion();
                        if (isMajorVersionDifference(itemVersion, sw.version)) {
                            if (readWrite) {
                                log.info(String.format("Updated integrations software record '%1$s': version changed from '%2$s' to '%3$s';", sw.name, itemVersion, sw.version));
                                item.setVersion(sw.version);
                            }
                            integrationsRecordsUpdated++;
                        } else {
                            if (!itemVersion.equals(sw.version)) {
                                log.info(String.format("Integration software record '%1$s' has only minor version difference (from: '%2$s', to: '%3$s'), so it was not changed.", sw.name, itemVersion, sw.version));
                            } else {
                                log.debug(String.format("Integration software record '%1$s' was not changed.", sw.name));
                            }
                        }
                        found = true;
                        break;
                    }
                }

                // create new integrations software record
                if (!found) {
                    if (readWrite) {
                        DomainHostSoftwareLocal dhsLocal = LocalHomes.getDomainHostSoftwareHome(true).create();
                        dhsLocal.setName(sw.name);
                        dhsLocal.setSoftwareType(sw.type.getLocal());
                        dhsLocal.setJnlpTimestamp(timeStamp);
                        dhsLocal.setTemplateName(sw.templateName);
                        dhsLocal.setConfigName(sw.configName);
                        dhsLocal.setDomainHost(dh);
                        dhsLocal.setVersion(sw.version);
                        log.info(String.format("Added new integration software record '%1$s': version is '%2$s'; jnlp timestamp is '%3$s'; software type is '%4$s'; template name is '%5$s'; config name is '%6$s'", sw.name, sw.version, timeStamp, sw.type.toString(), sw.templateName, sw.configName));
                    }
                    integrationsRecordsAdded++;
                }
            }
            if (readWrite) log.info("Integrations software added: " + integrationsRecordsAdded + ", updated: " + integrationsRecordsUpdated);
            recordsAdded += integrationsRecordsAdded;
            recordsUpdated += integrationsRecordsUpdated;

            // The transaction is committed in the read-only pass too; it then carries no changes.
            tx.commit();

            if (readWrite) {
                log.info(String.format("DH software records update finished: %1$d added, %2$d updated, %3$d removed.", recordsAdded, recordsUpdated, recordsRemoved));
            }

            // Example: one obsolete record and one new entry give 2, so the caller runs the
            // writing pass.
            return (recordsAdded + recordsRemoved + recordsUpdated) > 0;
        } catch (Exception e) {
            log.error("updateSoftwareVersions() exception", e);
        } finally {
            tx.end();
        }
        return false;
    }

    private static boolean isMajorVersionDifference(String v1, String v2) {
        String[] v1Split = v1.split("\\.", 4);
        String[] v2Split = v2.split("\\.", 4);
        if (v1Split.length < 3 || v2Split.length < 3) return true;
        for (int i = 0; i < 3; i++) {
            if (!v1Split[i].equals(v2Split[i])) return true;
        }
        return false;
    }

    @PreDestroy
    private synchronized void destroyService() {
        // Stops incoming data-center messages and new logins before the domains are taken down.
        dccomProvider.removeListener(this);
        disableLogins = true;

        try {
            // Each deployed domain is destroyed by its own pool task, so domains stop in parallel,
            // each bounded by the scaled destroy timeout.
            for (final Long domainId: deployedDomainApps.keySet()) {
                final Long domainIdToStop = domainId;
                redeployThreadPool.execute(new LoggingRunnable(log) {
                    @Override
                    public void runLogged() throws Exception {
                        setThreadName("UndeployDomainWatcher[" + domainIdToStop + "]");
                        internalDestroyDomain(domainIdToStop, getDestroyDomainTimeoutMs());

                    }
                });
            }

            log.info("Awaiting domains are stopped.");
            // shutdown lets queued destroys finish but accepts no new tasks. The wait is twice the
            // destroy timeout, computed at this moment from the number of domains still deployed.
            redeployThreadPool.shutdown();
            if (redeployThreadPool.awaitTermination(2 * getDestroyDomainTimeoutMs(), TimeUnit.MILLISECONDS)) {
                log.info("Domains stopped.");
            } else {
                log.error("Timed out waiting domains are stopped.");
            }
        } catch (Throwable e) {
            log.error("Failed to destroy domains", e);
        }


        try {
            // The HA status bean is removed even if stopping the domains failed or timed out.
            haStatus.remove();
        } catch (Throwable e) {
            log.error("Failed to remove haStatus", e);
        }
    }

    // audio file upload
    @Override
    @MBeanOperation(description = "Upload audio file for domain", impactType = MBeanOperation.ImpactType.ACTION)
    public String saveAudioFile(
            @MBeanParameter(name = "fileKind", description = "file type: DOMAIN_HOLD_MUSIC or DOMAIN_ABANDON_MSG or SYSTEM_AUDIO") AudioFileUploader.FileKind fileKind,
            @MBeanParameter(name = "fileName", description = "file name (without path)") String fileName,
            @MBeanParameter(name = "fileData", description = "file content (binary)") AudioFileUploader.ByteArray fileData,
            @MBeanParameter(name = "domainId", description = "the domain identifier") Long domainId)
            throws Exception {
        String result = null;
        // Only names ending in .wav, in any letter case, are accepted.
        String S = fileName.toUpperCase();
        if (!S.endsWith(".WAV")) {
            throw new Exception("Invalid file type: " + fileName);

        }

        String dir =  fileKind.getDir();

        Long nasId = null;
        log.trace("dir = " + dir);
        // A trailing separator is stripped, so "prompts/" becomes "prompts".
        if (dir.endsWith(File.separator)) {
            dir = dir.substring(0, dir.length() - File.separator.length());
        }
        log.trace("stripped dir = " + dir);

        // Files without a domain go to the host's main NAS; domain files go to that domain's
        // prompt NAS.
        if (domainId == null) {
            nasId = EJBUtils.getThisHost(false).getMainNas().getId();
        } else {
            nasId = MediaFileService.getDomainPromptNas(domainId);
        }
        log.trace("nas Id = " + nasId);

        // create dir if not exist
        NASFile nasDir = new NASFile(nasId, dir);
        File directory = nasDir.getFile();
        // Creates the whole directory path when it does not exist yet.
        if (!directory.isDirectory()) {
            directory.mkdirs();
        }
        log.trace("directory exists: " + directory.toString());

        // create NasFile
        NASFile theFile = new NASFile(nasDir, fileName);
        // Rejects names that resolve outside the target directory, such as "../x.wav", or to the
        // directory itself.
        if (!isInsideDirectory(directory, theFile.getFile())) {
            throw new Exception("Invalid file name: " + fileName);
        }

        // The NAS-relative path is both the return value and the key under which the file is
        // replicated.
        result =  FileUtils.getNasFileUtil().getRelativePath(theFile.getFile());

        // Writes are serialized on this object, the same monitor that the synchronized methods of
        // this class use.
        synchronized (this) {
            FileUtils.createFile(theFile.getFile(), fileData.data);
            log.info("saveAudioFile.File saved to " + theFile.toString());
        }

        // Only domain files are handed to that domain's replication session; host-wide files are
        // not replicated here.
        if (domainId != null) {
            fileReplicationService.getReplicationSession(domainId).onFileUpdated(result, nasId, ReplicableFileType.PROMPT, fileData.data.length);
            log.info("saveAudioFile: file sent to the replication service");
        }

        return result;

    }

    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        // Canonical forms resolve ".." and symbolic links before the comparison. Path.startsWith
        // compares whole name elements, so "/a/bc" is not inside "/a/b".
        Path base = dir.getCanonicalFile().toPath();
        Path target = file.getCanonicalFile().toPath();
        return !target.equals(base) && target.startsWith(base);
    }

    @Override
    public void removeCsiCallback(long invocation, String componentName, String csiName, CsiDescriptor.CsiFlags csiFlags) {
        if (log.isDebugEnabled()) {
            log.debug("removeCsiCallback requested for csi '"
                    + csiName + "' (componentName='"
                    + componentName + "', invocation=" + invocation + ").");
        }

        try {
            // A snapshot decides whether the domain is running. An unknown domain is answered with
            // ERR_NOT_EXIST at once, while a deployed one is undeployed on a watcher thread that
            // sends the HA answer when done.
            Map<Long, CallCenterService> activeDomains = new HashMap<>(deployedDomainApps);

            Long domainId = HaUtils.getDomainIdFromCsiName(csiName);
            CallCenterService ccs = activeDomains.get(domainId);

            // stop domain
            if(ccs != null) {

                Runnable request = new UndeployDomainRequest(domainId, ccs.getDomainName(), invocation);
                Thread undeployThread = dhsThreadFactory.newThread(request);
                undeployThread.setName("UndeployDomainWatcher[" + ccs.getDomainName() + "]");
                // The shared listeners are detached from this domain's manager before the undeploy
                // thread starts.
                ccs.getMaintenanceManager().removeSwitchoverListener(mswListener);
                ccs.getMaintenanceManager().removeResourceListener(mswResListener);
                undeployThread.start();
            }
            else {
                log.error(csiName + ", you are trying to stop is not running.");
                sendHAResponse(invocation, AisStatus.ERR_NOT_EXIST);
            }

        } catch(Throwable e) {
            try {
                sendHAResponse(invocation, AisStatus.ERR_FAILED_OPERATION);
            } catch(Exception ex) {
                log.error("Couldn't send response back to AMF.");
            }
            log.error("*** EXCEPTION removeCsiCallback ***", e);
        }
    }


    /**
     * Set the maximum total buffers size which can be used by all the campaigns running on this host.
     * The value specified in record entities.
     *
     * @param maxBuffersSize value in record entities.
     */
    @MBeanOperation(description = "Specify maximum allowed buffers size to be used by all the host campaigns", impactType = MBeanOperation.ImpactType.ACTION)
    public void rcSetMaxBuffersSize(@MBeanParameter(name = "maxBuffersSize", description = "maximum allowed buffers size (in record entities)") int maxBuffersSize) {
        // Delegates to the process-wide resource controller, so the limit covers the campaigns of
        // every domain on this host.
        ResourceControllerSingleton.instance().setMaxBuffersSize(maxBuffersSize);
    }

    @MBeanOperation(description = "Returns maximum total size of all campaigns buffers", impactType = MBeanOperation.ImpactType.ACTION)
    public int rcGetReservedSize() {
        return ResourceControllerSingleton.instance().getReservedSize();
    }

    @MBeanOperation(description = "Returns maximum total size of all campaigns cached buffers", impactType = MBeanOperation.ImpactType.ACTION)
    public int rcGetCachedSize() {
        return ResourceControllerSingleton.instance().getCacheSize();
    }

    @MBeanOperation(description = "Returns all active requestors", impactType = MBeanOperation.ImpactType.ACTION)
    public String rcGetRequestorsList() {
        return ResourceControllerSingleton.instance().getRequestorsList();
    }

    @MBeanOperation(description = "ATTENTION!!! Can be called if you know what you do!", impactType = MBeanOperation.ImpactType.ACTION)
    public void rcEnable(@MBeanParameter(name = "enabled", description = "Specifies whether the Resource Controller is used or not.") boolean enabled) {
        // Switches the process-wide resource controller on or off for all campaigns on this host.
        ResourceControllerSingleton.instance().enable(enabled);
    }

    // ======================================================================================

    private void hostwideSync() {
        try {
            // Refreshes the report-host list and all TTS data on the caller's thread, unlike the
            // per-domain refresh in setCsiCallback. Errors are logged and not rethrown.
            ReportHostsProvider.getSingleton().forceUpdate();
            ttsClientService.syncDb();
        } catch (Exception e) {
            log.error("error during syncing with DB.", e);
        }
        log.info("Host successfully synced ReportHostsProvider and TtsClientService with DB.");
    }

    //////////////////////////////// DC COMM ////////////////////////////////

    @Override
    public void onDCComMessage(String dataCenterName, String hostname, Serializable message) {
        // A general DB update triggers a resync every time; a domain sync message triggers one
        // only when it names at least one domain deployed here.
        if (message instanceof DBUpdateMessage) {
            hostwideSync();
        } else if (message instanceof DomainsSyncMessage) {
            DomainsSyncMessage syncMessage = (DomainsSyncMessage)message;
            if (!Collections.disjoint(deployedDomainApps.keySet(), syncMessage.getDomainIds())) {
                hostwideSync();
            }
        }
        else if (message instanceof HaResourceRequestMsg) {
            // Answers a resource request with per-domain counts for the requested ids and, when
            // asked, one host-wide entry with a null domain id. The reply goes back to the
            // requester's data center and host. Example: ids [5] with host resources requested
            // give two entries.
            HaResourceRequestMsg msg = (HaResourceRequestMsg)message;
            Set<DomainResourceInfo> info = new HashSet<>();
            // Domain resources
            getDomainsData(msg.getDomainIds(), true).forEach(d ->
                    info.add(new DomainResourceInfo(d.getDomainId(), d.getHostId(), d.getCallsCount(), d.getAgentCount())));
            // Host resources
            if (msg.isHostResources()) {
                getDomainsData(Collections.emptyList(), true).forEach(d ->
                        info.add(new DomainResourceInfo(null, d.getHostId(), d.getCallsCount(), d.getAgentCount())));
            }
            HaLmUtils.wrapException(() ->
                    dccomProvider.sendMessage(msg.getDcName(), msg.getHostName(), new DomainResourceMsg(info))
            );
        }
    }

    // Chooses how resources moving into this host are migrated. Campaigns of an enabled domain
    // migrate asynchronously; campaigns of a disabled or unknown domain, and every other resource
    // type, migrate synchronously.
    private final ResourceListenerHelper mswResListener = new ResourceListenerHelper() {
        @Override
        public ResourceMigrationMode onResourceMovedIn(ResourceType type, Object id) {
            if (type.value() == ResourceType.CAMPAIGNS.value()) {
                try {
                    DomainLocal domainLocal = LocalHomes.getDomainHome(false).findById((Long)id);
                    return domainLocal.isEnabled() ? ResourceMigrationMode.ASYNC : ResourceMigrationMode.SYNC;
                } catch (FinderException e) {
                    log.error("Unable to find domain by id " + id, e);
                }
            }
            return ResourceMigrationMode.SYNC;
        }
    };

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.ACTION)
    public void setSuspendSUMUpdateForDomain(long domainId, boolean suspended) {
        try {
            // Each SUM bean found through discovery gets its own thread, so a slow SUM does not
            // delay the others; a SUM without an interface is only logged.
            Collection<Pair<String, ScheduledUpdateManagerServiceMBean>> sums = discoveryService.getSumMBeansRanked();
            for (Pair<String, ScheduledUpdateManagerServiceMBean> p : sums) {
                if (p.second == null) {
                    log.warn("No interface for SUM: " + p.first);
                } else {
                    final ScheduledUpdateManagerServiceMBean mbean = p.second;
                    Thread t = dhsThreadFactory.newThread(() -> {
                        log.info("started setSuspendSUMUpdateForDomain on sum " + p.first);
                        try {
                            // The order keeps the cache reset inside the suspended window: suspend
                            // then reset when suspending, and reset then resume when resuming.
                            if(suspended) {
                                mbean.setSuspendDomain(domainId, true);
                                mbean.resetDomainCache(domainId);
                            } else {
                                mbean.resetDomainCache(domainId);
                                mbean.setSuspendDomain(domainId, false);
                            }
                        } finally {
                            log.info("completed setSuspendSUMUpdateForDomain on sum " + p.first);
                        }
                    });
                    // Exceptions thrown inside a worker thread are logged by this handler; the
                    // outer catch covers only the discovery call and the thread setup.
                    t.setUncaughtExceptionHandler((t1, e1) -> log.error("setSuspendSUMUpdateForDomain", e1));
                    t.setName(Thread.currentThread().getName() + '/' + "setSuspendSUMUpdateForDomain");
                    t.start();
                }
            }
        } catch (Exception e) {
            log.error("Can't get SUMs");
        }
    }


    @MBeanOperation(description = "Switches domain to use PJSIP softphones only.", impactType = MBeanOperation.ImpactType.ACTION)
    public void setSoftphoneTypeForDomain(
            @MBeanParameter(name = "domainId", description = "Domain ID") long domainId,
            @MBeanParameter(description = "If 'False' then both types (CounterPath and PJSIP) of softphones could be used") boolean isPJSIPOnly) {
        try {
            // Read-write lookup, since the flags are changed on the loaded domain.
            DomainLocal domain = LocalHomes.getDomainHome(true).findById(domainId);
            if (domain != null) {
                long flags = domain.getFlags();
                log.info("Switching COULD_USE_BOTH_TYPES_OF_SOFTPHONE flag for domain id=" + domainId + "; flags were=" + flags);
                // domain flag 34: could use both types of softphones
                flags = FlagsUtil.set(flags, 34, !isPJSIPOnly);
                log.info("Setting new flags=" + flags);
                domain.setFlags(flags);
                log.info("new flags=" + domain.getFlags());
            } else {
                log.error("cannot find domain " + domainId + '\n');
            }
        } catch (Throwable e) {
            log.error("cannot find domain " + domainId + '\n');
        }
    }

    @MBeanOperation(description = "Checks domain whether it is switched to use PJSIP softphones only or not.", impactType = MBeanOperation.ImpactType.ACTION)
    public String getSoftphoneTypeForDomain(
            @MBeanParameter(name = "domainId", description = "Domain ID") long domainId) {
        String result = "";
        try {
            DomainLocal domain = domainLH.findById(domainId);
            if (domain != null) {
                if (domain.canUseDifferentSoftphones()) {
                    result = "Domain could use any type of softphones.";
                } else {
                    result = "Domain could use only PJSIP softphones.";
                }
            } else {
                result = "cannot find domain " + domainId + '\n';
                log.error(result);
            }
        } catch (Throwable e) {
            result = "cannot find domain " + domainId + '\n';
            log.error(result);
        }
        return result;
    }

    @MBeanOperation(description = "Show software records. Could be filtered by not null domain_fk and username fields.", impactType = MBeanOperation.ImpactType.ACTION)
    public String getSoftwareRecords(
            @MBeanParameter(name = "onlyTemporary", description = "Show records with not null domain_fk and username fields only.") boolean onlyTemporary) {
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            // Uses the domain host record loaded at startup. With onlyTemporary set, only records
            // naming a target domain or user are listed, the same records the software check at
            // startup deletes.
            Collection<DomainHostSoftwareLocal> softVersions = CollectionDecorator.genericsCast(dh.getDomainHostSoftware());

            StringBuilder result = new StringBuilder();
            result.append("Found software records:");

            for (DomainHostSoftwareLocal item: softVersions) {
                if (!onlyTemporary || ((item.getTargetDomain() != null) || (item.getTargetUsername() != null))) {
                    result.append("\n\n  id:" + item.getId() +
                                  "\n  name: <b>" + item.getName() + "</b>" +
                                  "\n  version:" + item.getVersion() +
                                  "\n  jnlp_timestamp:" + item.getJnlpTimestamp() +
                                  "\n  software_type_fk:" + item.getSoftwareType() +
                                  "\n  template_name:" + item.getTemplateName() +
                                  "\n  config_name:" + item.getConfigName() +
                                  "\n  software_subtype:" + item.getSoftwareSubType() +
                                  "\n  <b>domain_fk:" + item.getTargetDomain() +
                                  "\n  username:" + item.getTargetUsername() + "</b>");
                }
            }
            tx.commit();
            return result.toString();
        } catch (Exception e) {
            log.error("getSoftwareRecords() exception", e);
            return ("Operation failed: " + e.getMessage());
        } finally {
            tx.end();
        }
    }

    @MBeanOperation(description = "Add software record.", impactType = MBeanOperation.ImpactType.ACTION)
    public String addSoftwareRecord(
            @MBeanParameter(name = "name") String name,
            @MBeanParameter(name = "version") String version,
            @MBeanParameter(name = "jnlp_timestamp") String jnlpTimestamp,
            @MBeanParameter(name = "software_type_fk") Long software_type_fk,
            @MBeanParameter(description = "template_name") String templateName,
            @MBeanParameter(name = "config_name") String configName,
            @MBeanParameter(name = "software_subtype") Long softwareSubType,
            @MBeanParameter(name = "Target domain Id") String domainFk,
            @MBeanParameter(name = "Target username") String username) {
        try {

            // Creates the record directly, with no duplicate check. Empty target domain or user
            // text is stored as null, and a non-empty domain id must parse as a long, or the error
            // comes back as text. Records with a target set are temporary, and the next startup's
            // software check deletes them.
            DomainHostSoftwareLocalHome dhsHome = LocalHomes.getDomainHostSoftwareHome(true);
            SoftwareTypeLocalHome stHome = LocalHomes.getSoftwareTypeHome(true);
            DomainHostSoftwareLocal dhsLocal = dhsHome.create();
            dhsLocal.setName(name);
            dhsLocal.setSoftwareType(stHome.findById(software_type_fk));
            dhsLocal.setVersion(version);
            dhsLocal.setJnlpTimestamp(jnlpTimestamp);
            dhsLocal.setTemplateName(templateName);
            dhsLocal.setConfigName(configName);
            dhsLocal.setDomainHost(EJBUtils.getThisDomainHost(true));
            dhsLocal.setSoftwareSubType(softwareSubType.intValue());
            dhsLocal.setTargetDomain("".equals(domainFk) ? null : Long.valueOf(Long.parseLong(domainFk)));
            dhsLocal.setTargetUsername("".equals(username) ? null : username);

            log.info(String.format("Added new software record '%1$s':"
                                 + " version is '%2$s';"
                                 + " jnlp timestamp is '%3$s';"
                                 + " software type is '%4$s';"
                                 + " template name is '%5$s';"
                                 + " config name is '%6$s';"
                                 + " software subtype is '%7$s;'"
                                 + " target domain is %8$s;"
                                 + " target user name is '%9$s'",
                                 name,
                                 version,
                                 jnlpTimestamp,
                                 software_type_fk,
                                 templateName,
                                 configName,
                                 softwareSubType,
                                 domainFk,
                                 username));

            return "Record successfully created with id=" + dhsLocal.getId() + ".";
        } catch (Exception e) {
            log.fatal(String.format("Error creating new software record \"%1$s\"", name), e);
            return String.format("Error creating new software record \"%1$s\": %2$s", name, e.getMessage());
        }
    }

    @MBeanOperation(description = "Remove software record.", impactType = MBeanOperation.ImpactType.ACTION)
    public String removeSoftwareRecord(@MBeanParameter(name = "id") Long id) {
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            // Removes the record from this host's collection and deletes the entity. An unknown id
            // leaves the "not found" text as the result, and the transaction is still committed.
            DomainHostLocal dh = EJBUtils.getThisDomainHost(true);
            Collection<DomainHostSoftwareLocal> softVersions = CollectionDecorator.genericsCast(dh.getDomainHostSoftware());
            String result = "Record with id=" + id + " not found.";

            for (DomainHostSoftwareLocal item: softVersions) {
                if (item.getId().equals(id)) {
                    String recInfo =
                                  "id:" + item.getId() +
                                  "; name: " + item.getName() +
                                  "; version:" + item.getVersion() +
                                  "; jnlp_timestamp:" + item.getJnlpTimestamp() +
                                  "; software_type_fk:" + item.getSoftwareType() +
                                  "; template_name:" + item.getTemplateName() +
                                  "; config_name:" + item.getConfigName() +
                                  "; software_subtype:" + item.getSoftwareSubType() +
                                  "; domain_fk:" + item.getTargetDomain() +
                                  "; username:" + item.getTargetUsername();
                    log.info("removeSoftwareRecord: deleting record " + recInfo);
                    softVersions.remove(item);
                    item.remove();
                    result = "Successfully removed record: " + recInfo;
                    break;
                }
            }
            tx.commit();
            return result;
        } catch (Exception e) {
            log.error("removeSoftwareRecord() exception", e);
            return "Operation failed: " + e.getMessage();
        } finally {
            tx.end();
        }
    }

    public FTNotification getFTNotification() {
    	// Process-wide singleton captured when this object was built; the file-exchange operations
    	// below all go through it.
    	return ftNotification;
    }

    @MBeanOperation(description = "Re-read all hosts with ftp role from database.")
    public void refreshFTPHosts() {
    	// Any failure is swallowed; the operation returns nothing either way.
    	try {
			getFTNotification().refreshFTPHosts(true);
		} catch (Exception e) {
		}
    }

    @MBeanOperation(description = "Reset domain to filesExchange cache, so ftp hosts will be rebalanced between domains")
    public String resetFilesExchangeForAllDomains() {
    	String r = null;
    	// Failures come back as the exception's text instead of being thrown.
    	try {
    		r = getFTNotification().resetFilesExchangeForAllDomains();
    	} catch(Exception e){
    		r = e.toString();
    	}
    	return r;
    }

    @MBeanOperation(description = "Reset filesExchange cache for a domain, so ftp host will be reselected for that domain")
    public String resetFilesExchangeForDomain(@MBeanParameter(name = "domainId", description = "domain id") long domainId) {
    	String r = null;
    	try {
    		r = getFTNotification().resetFilesExchangeForDomain(domainId);
    	} catch(Exception e){
    		r = e.toString();
    	}
    	return r;
    }

    @MBeanOperation(description = "Show current domains to filesExchange distribution along with expiration times and mandate periods.")
    public String showFilesExchangeByDomain() {
    	// Failures come back as the exception's message instead of being thrown, here and in
    	// showFilesExchangeConfigured.
    	try {
    		return getFTNotification().showFilesExchangeByDomain();
    	} catch(Exception e){
    		return e.getMessage();
    	}
    }
    
    @MBeanOperation(description = "Display list of currently configured ftp hosts with response times, ping statistics, blacklist timers and number of domains served if any")
    public String showFilesExchangeConfigured() {
    	try {
    		return getFTNotification().showFilesExchangeConfigured();
    	} catch(Exception e){
    		return e.getMessage();
    	}
    }
    
    @MBeanOperation(description = "Display com.syratec.inf.fileTransfer.common.FTNotification.filesExchangeBalancePoolId")
    public int getFilesExchangeBalancePoolId() {
    	return getFTNotification().getFilesExchangeBalancePoolId();
    }
    @MBeanOperation(description = "Set com.syratec.inf.fileTransfer.common.FTNotification.filesExchangeBalancePoolId")
    public void setFilesExchangeBalancePoolId(@MBeanParameter(name = "filesExchangeBalancePoolId", description = "1 - default, 2 or more - non default") int filesExchangeBalancePoolId) {
    	getFTNotification().setFilesExchangeBalancePoolId(filesExchangeBalancePoolId);
    }

    //  ======================= Remote =======================

    @Override
    public Collection<Long> getNonPCODeployedDomain() {
        // Remote method: the peer host calls it through its proxy during its own
        // onPrepareSwitchover. It returns the ids of every deployed non-PCO domain, or an empty
        // list when there are none.
        Collection<Long> domains = new LinkedList<>();
        for (CallCenterService ccs: deployedDomainApps.values()) {
            if(!ccs.isPCODomain()){
                domains.add(ccs.getDomainId());
            }
        };
        return domains;
    }

    //  ======================= End Remote =======================

    private int getDestroyDomainTimeoutMs() {
        // single domain timeout scaled by the number of deployed domains per available core, capped at 15 minutes
        return (int)Math.min(15 * 60 * 1000L,
                Math.round(undeploySingleDomainTimeoutMs * (1 + undeployTimeoutScaleFactor * deployedDomainApps.size() / Runtime.getRuntime().availableProcessors())));
    }

    public void notifySatHostsAboutStateChange(DomainStateInfo state) {
        // Tags the state with this host's id before it goes to the HA manager's SatNotifier.
        DomainStateMessage message = new DomainStateMessage(state, coreHostId);
        haManager.getSatNotifier().notifySatHosts(message);
    }

    // Synchronized read of the pool choice made in initializeService; setCsiCallback checks it for
    // each deployment.
    public synchronized boolean isUseRedeployThreadPool() {
        return useRedeployThreadPool;
    }

    @Override
    @MBeanOperation(impactType = MBeanOperation.ImpactType.ACTION)
    public void cleanupWeb2Campaign(long domainId) {
        // Runs the same web2 campaign cleanup that releaseMaintenanceResources schedules, but on
        // the caller's thread.
        notificationService.cleanupWeb2Campaign(domainId);
    }
}
