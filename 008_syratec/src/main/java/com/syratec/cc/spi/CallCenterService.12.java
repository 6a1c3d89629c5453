package com.syratec.cc.spi;
import com.syratec.cc.auth.AuthMediator;
import com.syratec.cc.auth.AuthMediatorApp;
import com.syratec.cc.campaign.common.ScheduledThreadPoolImpl;
import com.syratec.cc.campaign.interfaces.ExtendedTimeZoneProvider;
import com.syratec.cc.campaign.services.DcTimeZoneProvider;
import com.syratec.cc.cloudsvc.CloudServiceSupplierFactory;
import com.syratec.cc.cloudsvc.conf.CloudServicesConfiguration;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.conf.ExtensionChecker;
import com.syratec.cc.di.DependManagerImpl;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.geo.search.interfaces.GeoInfoLookupManager;
import com.syratec.cc.interfaces.DomainExtensionsSettings;
import com.syratec.cc.interfaces.ExtensionIncorrectFormatException;
import com.syratec.cc.interfaces.ExtensionIncorrectRangeException;
import com.syratec.cc.interfaces.ExtensionLengthTooLargeException;
import com.syratec.cc.interfaces.ExtensionLengthTooSmallException;
import com.syratec.cc.interfaces.ExtensionsOutOfRangeException;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.rec.CCRecordingManager;
import com.syratec.cc.users.event.UserChangedEvent;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.connectors.conf.Connectors;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.inf.PasswordBlacklist;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.StationUserSessionImpl;
import com.syratec.inf.UserUpdatedMessenger;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.BlacklistedPasswordLocal;
import com.syratec.inf.interfaces.BlacklistedPasswordValue;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PasswordBlacklistException;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.UserLocalHome;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.station.NetworkStationStateListener;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.sbcmonitor.SBCMonitorService;
import com.syratec.scc.solr.SCCSolrTriggers;
import com.syratec.service.VccServiceManager;
import com.syratec.service.VccServiceStatus;
import com.syratec.service.annotations.VccService;
import com.syratec.service.annotations.VccServiceName;
import com.syratec.sonus.SonusSBCService;
import com.syratec.telecom.media.MediaFileInfoCache;
import com.syratec.toolkit.interfaces.WebCustomizationManager;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FlagsUtil;
import com.syratec.verint.ris.OTGService;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.inject.Inject;
import org.apache.commons.lang.StringEscapeUtils;
import org.jboss.logging.Logger;

@VccService
@MBean(description = "Call Center Service, deployed per each customer domain.")
public class CallCenterService implements CallCenterServiceMBean, CallCenterConstants, DCComMessageListener {

    @Inject
    @VccServiceName
    private String                  serviceName;
    @Inject
    private VccServiceManager       vccServiceManager;
    @Inject
    private SonusSBCService         sonusSBCService;

    @Inject
    private SBCMonitorService       sbcMonitorService;
    @Inject
    private OTGService       otgService;
    @Inject
    private MediaFileInfoCache mediaFileInfoCache;
    
    

    private Logger                  log                         = null;
    private DomainLocal             domainLocal                 = null;
    private ProviderLocal           providerLocal               = null;
    private String                  jmsHost                     = null;
    private F9ThreadFactory         threadFactory               = null;
    private ExecutorService         executorService             = null;
    private ScheduledExecutorService scheduler                  = null;
    private ScheduledThreadPoolImpl taskScheduler =  null;
    private PartitionLocal          partLocal                   = null;
    private ExtentsLocal            extentsLocal                = null;
    private volatile CallManagerImpl callManager                = null;
    private WebCustomizationManager webCustomizationManager;
    private Long                    domainId;
    private volatile CCRecordingManager recManager              = null;
    private ExtensionChecker        extChecker                  = null;

    void checkSolrTriggers() {
        Connection customerConn = null;

        try {
            // The customer connection is always closed in finally, whether the triggers are
            // created, deleted or an exception is logged.
            customerConn = DBCon.getCustomerConnection(partLocal.getDBInfo());
            // extents flag 46 enables the Solr triggers
            if (FlagsUtil.isSet(extentsLocal.getFlags(), 46)) {
                // Trigger creation or deletion follows the current flag each time, so calling this
                // again after the flag changes brings the database into line.
                SCCSolrTriggers.createTriggers(customerConn, partLocal.getId());

            } else {
                SCCSolrTriggers.deleteTriggers(customerConn, partLocal.getId());
            }

        } catch (Exception e) {
            log.error("exeption in checkSolrTriggers(): " + e);
        } finally {
            SqlUtil.close(customerConn);
        }
    }

    @MBeanOperation(
            description = "Clear skill(s) statistics. Cleared skills are determined by skillId parameter.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public String clearACDSkillStat(
            @MBeanParameter(
                    name = "skillId",
                    description = "positive value - single skill id, 0 - default skill, negative - all skills"
            ) Long skillId
    ) {
        return getACDManager().clearSkillStat(skillId);
    }

    @MBeanOperation(
            description = "Fill wait time statistics of skillId skill.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public String fillACDSkillStat(
            @MBeanParameter(name = "skillId", description = "positive value - single skill id, 0 - default skill") Long skillId,
            @MBeanParameter(name = "nCalls", description = "number of calls to add") int nCalls,
            @MBeanParameter(name = "avgWaitTimeSec", description = "average wait time (in seconds) among nCalls") int avgWaitTimeSec
    ) {
        return getACDManager().fillSkillStat(skillId, nCalls, avgWaitTimeSec);
    }

    @MBeanOperation(
            description = "Dump current performance statistics (for dropped call percent calculation) for all campaigns.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public String dumpCampaignPerformanceStats() {
        return getStatsManager().getAllCampaignPerformanceStats().toString();
    }

    @MBeanOperation(
            description = "Dump RandomMonitorManager state.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public String dumpRandomMonitorManagerState(
            @MBeanParameter(
                    name = "threadSafe",
                    description = "true - if you need consistent state (may take a time if manager is busy), false - if need state immediately (state may be inconsistent) "
            ) boolean threadSafe
    ) {
        return getRandomMonitorManager().dumpState(threadSafe);
    }

    @MBeanOperation(
            description = "Reload RandomMonitorManager config.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public String reloadRandomMonitorManagerConfig() {
        return getRandomMonitorManager().reloadConfig();
    }

    @MBeanOperation(description = "force restart station for agent", impactType = MBeanOperation.ImpactType.INFO)
    public String forceRestart(
            Long userId, long timeout
    ) {
        // Assumes the agent's session is a StationUserSessionImpl; any other session type throws
        // ClassCastException.
        return "" + ((StationUserSessionImpl) getUserSessionManager().getUserSessionForUser(userId, "Agent")).forceRestartStation(timeout);
    }

    @MBeanOperation(description = "send hold command(debug only)", impactType = MBeanOperation.ImpactType.INFO)
    public String agentHold(
            Long userId) throws  Exception {
        // Works only while the agent has an active call leg; the cast requires a
        // CCAgentSessionImpl session.
        CCAgentSessionImpl ses = (CCAgentSessionImpl) getUserSessionManager().getUserSessionForUser(userId, "Agent");
        ses.placeCallOnHold(ses.getActiveCallLeg().getCallSessionID());
        return "done";
    }

    @MBeanOperation(description = "send unhold command(debug only)", impactType = MBeanOperation.ImpactType.INFO)
    public String agentUnHold(
            Long userId) throws  Exception {
        CCAgentSessionImpl ses = (CCAgentSessionImpl) getUserSessionManager().getUserSessionForUser(userId, "Agent");
        ses.takeCallOffHold(ses.getActiveCallLeg().getCallSessionID());
        return "done";
    }

    @MBeanOperation(
            description = "Simulates starting campaign by user for qcb resilience feature.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public void onCampaignStarted(
            @MBeanParameter(name = "campaignId", description = "campaign id") long campaignId
    ) {
        // Passes 0 as the second argument as a fixed value for this simulation.
        getACDManager().onCampaignStarted(campaignId, 0);
    }

    @Override
    @MBeanOperation(description = "Get current status of the service", impactType = MBeanOperation.ImpactType.ACTION)
    public VccServiceStatus getStatus() {
        return vccServiceManager.getStatus(serviceName);
    }

    private void checkSonusSBC() {
        try {
            log.debug("checkSonusSBC() entering");
            sonusSBCService.checkDomainTarRoute(domainLocal);
        } catch (Exception e) {
            log.error("Exception in checkSonusSBC()", e);
        }

    }
 
    public String getVivrURL(Long campaignId) {
        return buildIvrChannelUrlFor("new_ivr_session", campaignId);
    }

    private String buildIvrChannelUrlFor(String channelId,  Long campaignId) {
        StringBuilder builder = new StringBuilder();
        // The base URI can be overridden by the five9.vivr.external.uri system property. Example:
        // domain 12 and campaign 7 give ".../12/campaigns/7/new_ivr_session".
        builder.append(System.getProperty("five9.vivr.external.uri", "https://api.vendor.example/ivr/1/")).append(getDomainId()).append("/campaigns/").append(campaignId).append("/").append(channelId);
        // The URL is only built into a log line when trace is enabled, though it is written at
        // debug level.
        if(log.isTraceEnabled()){
          log.debug(channelId +  " url: " + builder.toString());
        }
        return builder.toString();
    }

    private volatile GeoInfoLookupManager getGeoInfoLookupManager;

    public GeoInfoLookupManager getGeoInfoLookupManager() {
        return getGeoInfoLookupManager;
    }

    public ExtendedTimeZoneProvider getTimeZoneProvider() {
        return DcTimeZoneProvider.getInstance();
    }

    @MBeanOperation(description = "update extension range.", impactType = MBeanOperation.ImpactType.ACTION)
    public String updateExtensionsRange(
            @MBeanParameter(name = "minExtLen", description = "Minimal extension length.") Integer minExtLen,
            @MBeanParameter(name = "maxExtLen", description = "Maximal extension length.") Integer maxExtLen,
            @MBeanParameter(name = "minGenExt", description = "Minimal extension generated for new user.") String minGenExt) {
        try {
            // Each checked exception is turned into a message returned to the JMX caller, so a
            // rejected range never escapes as an exception; every branch means the range was not
            // updated.
            updateExtensionsRange(new DomainExtensionsSettings(minExtLen, maxExtLen, minGenExt));
        } catch (ExtensionLengthTooSmallException e) {
            String message = "minGenExt {" + minGenExt + "} too small fot minExtLen {" + e.getMinLength() + "}.\nRange was not updated.";
            log.error(message, e);
            return message;
        } catch (ExtensionLengthTooLargeException e) {
            String message = "minGenExt {" + minGenExt + "} too large fot maxExtLen {" + e.getMaxLength() + "}.\nRange was not updated.";
            log.error(message, e);
            return message;
        } catch (ExtensionIncorrectFormatException e) {
            String message = "minGenExt {" + e.getExtension() + "} has incorrect format.\nRange was not updated.";
            log.error(message, e);
            return message;
        } catch (ExtensionsOutOfRangeException e) {
            // Lists every offending user and campaign so the operator can see what blocks the new
            // range.
            String message = "There are users " + Arrays.toString(e.getUsers().toArray()) + " and campaigns " + Arrays.toString(e.getCampaigns().toArray()) + " with extensions out of range.\nRange was not updated.";
            log.error(message, e);
            return message;
        } catch (ExtensionIncorrectRangeException e) {
            String message = "Incorrect extension range {" + e.getMessage() + "}.\nRange was not updated.";
            log.error(message, e);
            return message;
        }
        return "range updated minExtLen = " + minExtLen + "; maxExtLen = " + maxExtLen + "; minGenExt = " + minGenExt;
    }

    public void updateExtensionsRange(DomainExtensionsSettings settings)
            throws ExtensionLengthTooSmallException, ExtensionLengthTooLargeException, ExtensionIncorrectFormatException, ExtensionsOutOfRangeException, ExtensionIncorrectRangeException {

        // Static validation of the settings alone runs before any lock is taken, so malformed
        // input fails fast without blocking other work.
        ExtensionChecker.validateRange(settings);

        // Locks campaigns, users and domain settings together so no extension is added or changed
        // while the range check and update run. The int array pairs position by position with the
        // object types. The lock is released in finally even when the check throws.
        Releasable lock = dependManager.lock(new com.syratec.cc.di.ObjectType[]{com.syratec.cc.di.ObjectType.CAMPAIGN, com.syratec.cc.di.ObjectType.USER, com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS}, new int[]{8, 8, 14});
        try {
            // The lock is passed in so the checker works under the same hold; a user or campaign
            // outside the new range makes it throw ExtensionsOutOfRangeException and the range
            // stays unchanged.
            extChecker.checkExtOutOfRangeAndUpdateRange(settings, lock);
        } finally {
            lock.release();
        }
    }

    public String getServiceProviderLoginURLTemplate() {
        final String FREEDOM_WEB_CLIENT_URL_KEY = "freedom.web.client_URL";
        StringBuilder builder = new StringBuilder();
        // Company properties are read through partLocal, so the partition must be set before this
        // is called.
        Map<String, String> companyPropertyMap = LocalHomes.getCompanyPropertyHome(false).getCompanyProperties(partLocal.getCompany().getId());

        String customURL = null;
        try {
            customURL = companyPropertyMap.get(FREEDOM_WEB_CLIENT_URL_KEY);
        } catch (Exception ex) {
            //do nothing
        }

        // Without a custom client URL the default host is used; a trailing slash is added only
        // when missing, so both "host" and "host/" give one separator.
        builder.append(customURL != null ? customURL : "https://app.vendor.example");
        if (!builder.toString().endsWith("/")) {
            builder.append("/");
        }
        builder.append("appsvcs/saml/sp/");
        builder.append(partLocal.getId().toString());
        // {0} and {1} stay literal placeholders for a later message format, filled in by the
        // caller.
        builder.append("/{0}/alias/{1}");
        if(log.isTraceEnabled()){
          log.debug("Service Provider initiated login URL template: " + builder.toString());
        }
        return builder.toString();
    }

    public WebCustomizationManager getWebCustomizationManager(){
        return webCustomizationManager;
    }

    @MBeanOperation(description = "Display recording manager internals - variables, configured constants, active recording sessions and so on.",
                    impactType = MBeanOperation.ImpactType.INFO)
    public String showRecordingManagerStatus() {

        // recManager is volatile and may still be null before the call center is started; the
        // operation then returns null rather than failing.
        if ( recManager == null )
            return null;

        return recManager.showStatus();
    }

    @MBeanOperation(
            description = "Clean expired referenced from recordingSessionsByCDRSessionUUID. " +
                    "See DE22724 for details.",
            impactType = MBeanOperation.ImpactType.ACTION)
    public void sweepRecordingManager() {
        log.debug("showRecordingManagerStatus() recManager = " + recManager);
        if ( recManager == null )
            return;

        // Entries older than the longest allowed call, in milliseconds, are removed; for example
        // 240 minutes gives 240 * 60 * 1000 = 14,400,000 ms. The L suffix keeps the product in
        // long arithmetic.
        recManager.recordingSessionsByCDRSessionUUIDCleanup(
                System.currentTimeMillis(),
                CallManagerImpl.MAX_MINUTES_CALL_DURATION * 60 * 1000L
        );
    }

    private volatile AuthMediatorApp authMediator = null;
    public AuthMediator getAuthMediator() {
        return authMediator;
    }

    @Override
    @MBeanOperation(description = "Update cached value for the specified user.", impactType = MBeanOperation.ImpactType.ACTION)
    public boolean reloadUser(
            @MBeanParameter(name = "userId", description = "User ID") Long userId
    ) {
        try {
            // The user is read from the customer partition scoped to this domain; a user in
            // another domain counts as not found, and the method returns false.
            UserValue user = CustomerLocalHomes.getUserHome(getPartitionId())
                    .findById(userId, domainId, true)
                    .getUserValue(false);
            log.debug("reloadUser(userId=" + userId + ", domainId=" + domainId + ") userValue=" + user);
            getObjectsManager().update(ObjectType.USER, user);
            return true;
        } catch (ObjectNotFoundException e) {
            log.warn("User with this id was not found.");
            return false;
        }
    }

    private volatile CloudServiceSupplierFactory cloudServiceSupplierFactory;

    public CloudServiceSupplierFactory getCloudServiceSupplierFactory() {
        return cloudServiceSupplierFactory;
    }

    @MBeanOperation(
            description = "Reload cloud services configuration",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public String reloadCloudServicesConfiguration() throws InterruptedException, ExecutionException {
        return cloudServicesConfiguration.reloadConfiguration().toString();
    }

    private volatile CloudServicesConfiguration cloudServicesConfiguration;

    private volatile Connectors connectors;

    public Connectors getConnectors() {
        return connectors;
    }

    private volatile DependManagerImpl dependManager = null;

    private volatile PasswordBlacklist  passwordBlacklistManager  = null;

    public PasswordBlacklist getPasswordBlacklist(){
        return passwordBlacklistManager;
    }

    @MBeanOperation(
            description = "Print globally blacklisted password patterns",
            impactType = MBeanOperation.ImpactType.INFO)
    public String printGlobalBlacklistedPasswordPatterns() throws FinderException {
        // Output is capped at 65536 patterns so a very large list cannot produce an unbounded JMX
        // response.
        return LocalHomes.getBlacklistedPasswordHome(false).findAll()
                .stream()
                .map(BlacklistedPasswordLocal::getValue)
                .map(BlacklistedPasswordValue::toString)
                .limit(65536)
                .collect(Collectors.joining("\n"));
    }

    @MBeanOperation(
            description = "Print domain blacklisted password patterns",
            impactType = MBeanOperation.ImpactType.INFO)
    public String printDomainBlacklistedPasswordPatterns() throws PasswordBlacklistException {
        return passwordBlacklistManager.list()
                .stream()
                .map(BlacklistedPasswordValue::toString)
                .limit(65536)
                .collect(Collectors.joining("\n"));
    }

    @MBeanOperation(
            description = "Check if specified password is blacklisted",
            impactType = MBeanOperation.ImpactType.INFO)
    public String isPasswordBlacklisted(
            @MBeanParameter(name = "password", description = "password to check blacklist for") String password
    ) {
        String result = "Not blacklisted";

        // Matches are listed only when the password is blacklisted; otherwise the plain text "Not
        // blacklisted" is returned.
        if (passwordBlacklistManager.isBlacklisted(password)) {
            result = "<html><pre><b>Global:\n</b>";

            // Pattern text is HTML-escaped because the result is wrapped in HTML for display.
            Function<BlacklistedPasswordValue, String> toString = v -> StringEscapeUtils.escapeHtml(v.toString());
            Collector<CharSequence, ?, String> joining = Collectors.joining("    \n");

            result += passwordBlacklistManager.findGlobalMatches(password)
                    .stream()
                    .map(toString)
                    .collect(joining);

            result += "\n\n<b>Domain:\n</b>";

            result += passwordBlacklistManager.findMatches(password)
                    .stream()
                    .map(toString)
                    .collect(joining);

            result += "</pre></html>";
        }

        return result;
    }

    public NetworkStationStateListener getStationListener() {
        return sbcMonitorService;
    }
    
    

    @MBeanOperation(
            description = "Reset TTS and ASR licenses counters",
            impactType = MBeanOperation.ImpactType.ACTION)
    public void resetTtsAsrLicenses(){
        // callManager is volatile and null until initialised; the reset is then silently skipped.
        if(callManager != null){
            callManager.resetTtsAsrLicenses();
        }
    }

    @MBeanOperation(
            description = "Retrieve TTS/ASR licenses usage",
            impactType = MBeanOperation.ImpactType.INFO)
    public String getTtsAsrLicensesUsage(){
        // Reads the volatile field once per check, returning a message instead of failing before
        // the call manager exists.
        if(callManager != null){
            return callManager.getTtsAsrLicenseManager().getTextReport();
        }

        return "Call Manager is not initialized";
    }

    public int getAgentCount() {
        return getUserSessionManager().getActiveAgentCount();
    }

    public OTGService getOtgService() {
        return otgService;
    }
    
    public MediaFileInfoCache getMediaFileInfoCache() {
        return mediaFileInfoCache;
    }

    /**
     * Fills a freshly created service with its domain context and thread pools, then registers it
     * under the domain's primary key. Any exception leaves the service unregistered.
     */
    private static void initializeCallCenter(String loggerName, DomainLocal domain, ProviderLocal prov, String jmsHost, F9ThreadFactory threadFactory, Map deployingDomainApps, CallCenterService ccs) throws Exception {
        ccs.log = Logger.getLogger(loggerName);
        ccs.domainLocal = domain;
        ccs.providerLocal = prov;
        ccs.jmsHost = jmsHost;
        ccs.threadFactory = threadFactory;

        // On re-initialisation the previous pool is shut down first so its threads do not linger;
        // already submitted tasks still run to completion, and no new ones are accepted.
        if (ccs.executorService != null) {
            ccs.executorService.shutdown();
        }
        // Core of one thread kept; a SynchronousQueue holds no tasks, so each submit is handed
        // straight to an idle thread or a new one is created, with no upper bound in practice.
        // Threads above the core exit after 300 seconds idle. Swapping in a bounded queue would
        // change this into queuing behind the single core thread.
        ccs.executorService = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 300L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(false), threadFactory);
        ccs.scheduler = Executors.newScheduledThreadPool(1, threadFactory);
        ccs.taskScheduler = new ScheduledThreadPoolImpl(threadFactory.newThreadFactory("ccs-scheduler"));

        // Registration happens last, so the service only appears in deployingDomainApps once its
        // logger, executors and schedulers are set.
        deployingDomainApps.put((Long) domain.getPrimaryKey(), ccs);
    }

    static class UserUpdatedMessageHandler implements UserUpdatedMessenger {

        private CallCenterService ccs;
        private Function<Long, UserLocalHome> userHomeProvider;

        /**
         * Production constructor: user homes are looked up per partition through
         * CustomerLocalHomes. The package-private constructor lets another provider be supplied.
         */
        public UserUpdatedMessageHandler(CallCenterService ccs) {
            this(ccs, CustomerLocalHomes::getUserHome);
        }

        UserUpdatedMessageHandler(CallCenterService ccs, Function<Long, UserLocalHome> userHomeProvider) {
            this.ccs = ccs;
            this.userHomeProvider = userHomeProvider;
        }

        @Override
        public void nameUpdated(long userId, long domainId) {
            // Messages for other domains are ignored, since each service handles only its own
            // domain.
            if (ccs.getDomainId() == domainId) {
                UserValue user = findUser(userId, domainId);
                // The cached value before the update is kept so the change event can carry both
                // the old and the new state.
                UserValue beforeUpdate = updateUser(user);

                // The user is logged out of all sessions ("*") before the change event is posted,
                // so listeners see the user already logged out.
                ccs.getUserSessionManager().logoutUser(userId, "*", true, -6L, 3L);
                ccs.getEventBus().post(new UserChangedEvent(beforeUpdate, user));
            }
        }

        @Override
        public void passwordUpdated(long userId, long domainId) {
            // Password, email and migration-state changes share one update path; only a name
            // change also forces a logout.
            userUpdated(userId, domainId);
        }

        @Override
        public void emailUpdated(long userId, long domainId) {
            userUpdated(userId, domainId);
        }

        @Override
        public void phoenixMigrationStateUpdated(long userId, long domainId) {
            userUpdated(userId, domainId);
        }
    }


}
