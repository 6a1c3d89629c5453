package com.syratec.cc.spi;
import com.syratec.binding.BindingProvider;
import com.syratec.cc.acd.AgentStateManager;
import com.syratec.cc.acd.CCACDManager;
import com.syratec.cc.auth.AuthMediatorApp;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.campaign.common.ScheduledThreadPoolImpl;
import com.syratec.cc.campaign.interfaces.LeaveMessageForCallMgr;
import com.syratec.cc.chat.CCChatSessionsManager;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.cm.monitoring.RandomMonitorManager;
import com.syratec.cc.conf.CCConfigurationManager;
import com.syratec.cc.connectors.manager.ConnectorManager;
import com.syratec.cc.crm.CCCrmManager;
import com.syratec.cc.custresources.CCCustomResourcesMgr;
import com.syratec.cc.di.DependManagerImpl;
import com.syratec.cc.email.EmailSender;
import com.syratec.cc.eventLog.EventLogger;
import com.syratec.cc.greeting.GreetingManager;
import com.syratec.cc.interaction.InteractionFeature;
import com.syratec.cc.interaction.InteractionSessionManager;
import com.syratec.cc.prompt.PromptManager;
import com.syratec.cc.rec.CCRecordingManager;
import com.syratec.cc.spi.objectscache.freedom.FreedomObjectMessenger;
import com.syratec.cc.spi.objectscache.freedom.agent.FreedomAgentObjects;
import com.syratec.cc.spi.objectscache.freedom.supervisor.FreedomStatsObjects;
import com.syratec.cc.spi.objectscache.freedom.supervisor.FreedomSupervisorObjects;
import com.syratec.cc.ssl.CCCertificateManager;
import com.syratec.cc.userprofile.CCUserProfileManager;
import com.syratec.cc.users.CCUserManager;
import com.syratec.cc.users.CCUserSessionManager;
import com.syratec.cc.vm.CCVoicemailManager;
import com.syratec.cc.workflow.WorkflowManager;
import com.syratec.connectors.conf.Connectors;
import com.syratec.cti.CTIService;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.dataservices.publisher.AgentStatePublisherService;
import com.syratec.dataservices.vccconfig.ConfigEventsPublisherService;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.gast.RouterAgentFanout;
import com.syratec.helper.CheckedRunnable;
import com.syratec.i18n.LocalizationManager;
import com.syratec.inf.acct.interfaces.CallLog;
import com.syratec.inf.cdr.audit.AuditTableImpl;
import com.syratec.inf.dc.DCListener;
import com.syratec.inf.dc.DataControllerService;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.notification.PublishingService;
import com.syratec.inf.stats.StatsManagerImpl;
import com.syratec.ivr.common.HttpClientFeatureToggleLoaner;
import com.syratec.ivr.debug.IvrDebugRequestManager;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.messenger.agent.AgentMessageProducer;
import com.syratec.messenger.freedom.agent.FreedomAgentMessenger;
import com.syratec.messenger.freedom.supervisor.FreedomStatsMessenger;
import com.syratec.messenger.freedom.supervisor.FreedomSupervisorMessenger;
import com.syratec.messenger.supervisor.SuperMessageProducer;
import com.syratec.nice.NiceException;
import com.syratec.nice.NiceLicenseManager;
import com.syratec.nice.cti.CtiHarness;
import com.syratec.nice.cti.CtiSessionFactory;
import com.syratec.nice.cti.NiceFactory;
import com.syratec.nice.impl.NiceLicenseManagerImpl;
import com.syratec.nice.impl.UserProfileObjectsCacheNiceFeaturesGetter;
import com.syratec.service.annotations.VccService;
import com.syratec.sweeper.Sweeper;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Pair;
import com.syratec.util.PerfUtils;
import com.syratec.util.ResourceLoaderUtil;
import com.syratec.util.StrUtils;
import com.syratec.util.Uptime;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Consumer;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;

/**
 * CallCenterService - service deployed per each customer domain.
 */
@VccService
@MBean(description = "Call Center Service, deployed per each customer domain.")
public class CallCenterService implements CallCenterServiceMBean, CallCenterConstants, DCComMessageListener  {
    private static final ResourceLoaderUtil resourceLoader = new ResourceLoaderUtil(CallCenterService.class);

    @Inject
    private DCComProvider dccomProvider;
    @Inject
    private DataControllerService dataControllerService;
    @Inject
    private BindingProvider bindingProvider;

    //Loggers
    private Logger log = null;

    //JBoss providers
    private DomainLocal domainLocal = null;
    private ProviderLocal providerLocal = null;
    private ExecutorService executorService = null;
    private ScheduledExecutorService scheduler = null;
    private ScheduledThreadPoolImpl taskScheduler = null;

    private volatile CCUserSessionManager sessionManager = null;
    private volatile CCChatSessionsManager chatManager = null;
    private volatile CallManagerImpl callManager = null;

    private volatile boolean disableLogins = true;
    private Uptime uptime = null;
    private volatile SwitchoverManager mmanager;

    private long partitionId;
    private String domain; //Name of customer domain
    private Long domainId; //ID of customer domain
    private CustomerInfo custInfo;

    private volatile CallLog callLog = null;
    private volatile StatsManagerImpl statsManager = null;

    //Entity objects - Caching
    private volatile String ani = null;

    private volatile CCObjectLock objectLock = null;
    private volatile DataControllerToObjectsCache dataControllerToObjectsCache;
    private volatile LocalizationManager localizationManager;

    private volatile ConfigEventsPublisherService configEventsPublisherService;
    private volatile CCObjectsCacheManager objectsManager;

    @VisibleForTesting
    CCObjectsCacheManager createObjectsManager() {
        // Three Freedom messengers are created, one each for agent, supervisor and stats objects.
        // Each is paired with the notifier getter of its objects class.
        PerfUtils.startSimple("freedomMessengers");
        //Publishing Services per Objects Managers
        Collection<FreedomObjectMessenger<?>> freedomMessengers = new ArrayList<>();
        freedomMessengers.add(new FreedomObjectMessenger<>(freedomAgentMessenger, FreedomAgentObjects::getNotifier));
        freedomMessengers.add(new FreedomObjectMessenger<>(freedomSupervisorMessenger, FreedomSupervisorObjects::getNotifier));
        freedomMessengers.add(new FreedomObjectMessenger<>(freedomStatsMessenger, FreedomStatsObjects::getNotifier));

        PerfUtils.start("objectsManager");

        // The finally stops the "objectsManager" timer even if the CCObjectsCacheManager
        // constructor throws.
        try {
            return new CCObjectsCacheManager(
                    this,
                    publishingService,
                    localizationManager,
                    freedomMessengers,
                    Pair.make(agentMessenger, AgentMessageProducer.getConvertor()),
                    Pair.make(superMessenger, SuperMessageProducer.getConvertor()),
                    randomMonitorManager.getObjectMessenger());
        } finally {
            PerfUtils.stop();
        }
    }

    private volatile DCListener listUpdatedEventListener;

    //Agent/supervisor messengers
    private final PublishingService publishingService;
    private final AgentMessageProducer agentMessenger;
    private final SuperMessageProducer superMessenger;
    private AuditTableImpl auditTable;

    private final FreedomAgentMessenger freedomAgentMessenger;
    private final FreedomSupervisorMessenger freedomSupervisorMessenger;
    private final FreedomStatsMessenger freedomStatsMessenger;
    private RandomMonitorManager randomMonitorManager = null;

    private volatile AgentStateManager agentStateManager;
    private volatile CCACDManager acdManager;
    private RouterAgentFanout routerAgentFanout;
    private volatile AgentStatePublisherService agentStatePublisherService;


    // Sub services......................
    private volatile CCCampaignController cpgController = null;
    private volatile LeaveMessageForCallMgr leaveMessageForCallMgr = null;
    private volatile CCConfigurationManager configurationManager = null;
    private volatile CCUserProfileManager userProfileManager = null;
    private volatile CCCrmManager crmManager = null;
    private volatile CCVoicemailManager vmManager = null;
    private volatile CCRecordingManager recManager = null;
    private volatile CTIService ctiService = null;
    private volatile CtiHarness ctiHarness = null;
    private volatile CCUserManager userManager = null;
    private volatile CCCertificateManager certManager = null;
    private volatile AuthMediatorApp authMediator = null;
    private volatile HttpClientFeatureToggleLoaner ivrHttpClientLoaner;
    private volatile ConnectorManager connectorManager = null;
    private volatile GreetingManager greetingManager = null;
    private PromptManager promptManager = null;
    private IvrDebugRequestManager ivrDebugRequestManager = null;
    private volatile WorkflowManager autoRulesManager = null;
    private EventLogger eventLogger = null;
    private volatile DependManagerImpl dependManager = null;
    private final DomainStateHolder domainStateHolder;
    private volatile NiceLicenseManager niceLicenseManager = null;

    private volatile CCCustomResourcesMgr customResourcesManager = null;

    private volatile Map<InteractionFeature, InteractionSessionManager> interactionSessionManagers = Maps.newHashMap();
    private volatile Connectors connectors;
    private Sweeper chatManagerSweeper;


    /**
     * This manager reads NICE feature settings from the user profile objects cache, so the objects
     * manager must already exist when it is called.
     */
    private void instantiateNiceLicenseManager() {
        niceLicenseManager = new NiceLicenseManagerImpl(new UserProfileObjectsCacheNiceFeaturesGetter(getObjectsManager()));
    }

    private void checkNiceCTI() throws NiceException {
        // domain flag enabling the NICE CTI link
        if (FlagsUtil.isSet(domainLocal.getFlags(), 29)) {
            createCTI();
        }
    }

    private void createCTI() throws NiceException {
        // Both the ACD manager and the call log must already be initialised. A null value fails
        // fast with NullPointerException before any link is attempted.
        Preconditions.checkNotNull(acdManager, "Cannot create CTI harness due to ");
        Preconditions.checkNotNull(callLog, "Cannot create CTI harness due to ");
        log.debug("Going to create CTI link");
        String niceCtiHost = getNiceCtiHost();
        // Domain flag bit 36 chooses whether the NICE link is routed through the SIP proxy.
        boolean niceLinkViaSipProxy = FlagsUtil.isSet(domainLocal.getFlags(), 36);
        if (niceCtiHost != null) {
            CtiSessionFactory ctiSessionFactory = (CtiSessionFactory) bindingProvider.lookup("SipForCti");
            // The harness is identified as "domainId.domain", for example 42.acme.
            ctiHarness = NiceFactory.createCtiHarness(niceLicenseManager, ctiSessionFactory, domainId + "." + domain,
                    niceCtiHost, niceLinkViaSipProxy, getThreadFactory(), crmManager, getObjectsManager());
            ctiHarness.getCtiConnector().establish();
            // Each harness registers under a fresh random UUID key. destroyCTI removes it again by
            // notifier instance, not by that key.
            routerAgentFanout.addListener(UUID.randomUUID().toString(), ctiHarness.getAgentStatusNotifier());
            ctiService.registerCTINotifierFactory(ctiHarness.getCtiNotifierFactory());
            log.infov("CTI link to {0} is established for the domain", niceCtiHost);
        } else {
            // Cleared on purpose, so destroyCTI treats the domain as having no link and skips
            // teardown.
            ctiHarness = null;
            log.info("CTI link is not configured for the domain");
        }
    }

    private void destroyCTI() {
        // Teardown runs in reverse of creation: listener, notifier factory, connector, then
        // notifier. It is a no-op when no harness exists.
        if (ctiHarness != null) {
            routerAgentFanout.delListener(ctiHarness.getAgentStatusNotifier());
            ctiService.unregisterCTINotifierFactory(ctiHarness.getCtiNotifierFactory());
            ctiHarness.getCtiConnector().shutdown();
            ctiHarness.getCtiNotifier().shutdown();
            ctiHarness = null;
        }
    }

    // Domain host (primary or backup) first, provider host as fallback
    private String getNiceCtiHost() {
        String niceCtiHost;
        try {
            // The host is primary unless the HA bean reports this host as the backup for the
            // domain.
            boolean primary = !getHAStatusBean().isHostBackupForDomain(domainLocal, EJBUtils.getThisDomainHost(false));
            niceCtiHost = primary ? domainLocal.getNiceCtiHost() : domainLocal.getBackupNiceCtiHost();
        } catch (Exception e) {
            log.error("Failed to get NICE CTI recorder host", e);
            niceCtiHost = domainLocal.getNiceCtiHost();
        }
        // A blank or null domain host falls back to the provider-wide NICE CTI host, and that host
        // may itself be null, which means no CTI link.
        return StrUtils.isBlank(niceCtiHost) ? providerLocal.getNiceCtiHost() : niceCtiHost;
    }

    /**
     * EJB 3.0 destructor
     */
    @PreDestroy
    public void destroyService()
    {
        log.debug("Attempting to stop service");

        // Everything below runs inside this outer try so that PerfUtils.stopTop() in the finally
        // always closes the top-level timer opened here, even if a step outside the guarded blocks
        // throws.
        PerfUtils.startTop("UndeployDomain_" + domainId);

        try {
            try {
                // The domain is marked UNDEPLOYING before any sub-service is touched. A failure to
                // publish that state is logged and teardown goes on; it is not allowed to block
                // the shutdown.
                domainStateHolder.stateUpdated(DomainState.UNDEPLOYING);
            } catch (Throwable e) {
                log.error("Error updating state", e);
            }

            PerfUtils.startSimple("UserSessionManager");
            try {
                // User sessions are stopped before anything else so no new work arrives through
                // them while the managers they depend on are being shut down.
                getUserSessionManager().stop();
            } catch (Throwable e) {
                log.error("Error stopping UserSessionManager", e);
            }

            PerfUtils.startSimple("removeListeners");

            // Both listener removals share one try. If unsubscribeFromMaintenance throws, the
            // switchover listener is not removed, and only one error is logged for the pair.
            try {
                callManager.unsubscribeFromMaintenance();
                mmanager.removeSwitchoverListener(mswListener);
            } catch (Throwable e) {
                log.error("Error removing switchover listener", e);
            }

            uptime = null;
            // Set back to true, the same value it starts with, so logins are refused from here on
            // for the rest of the teardown.
            disableLogins = true;

            try {
                // Both listeners are removed from the same partitionId they are keyed by. If the
                // voicemail listener removal throws, the list-update listener stays registered.
                dataControllerService.removeListener(partitionId, vmManager.getDCListener());
                dataControllerService.removeListener(partitionId, listUpdatedEventListener);
            } catch (Throwable e) {
                log.error("Error removing Data Controller Listener", e);
            }

            try {
                // This service is itself the registered DCComMessageListener, so it is removed by
                // identity.
                dccomProvider.removeListener(this);
            } catch (Throwable e) {
                log.error("Error removing DCCom Provider Listener", e);
            }

            PerfUtils.startSimple("ivrDebugRequestManager");
            try {
                // Only Exception is caught here, unlike the Throwable used by most steps. An Error
                // from this shutdown escapes and skips every later step, and the UNDEPLOYED state
                // is never set.
                ivrDebugRequestManager.shutdown();
            } catch (Exception ex) {
                log.error("Error on shutdown IvrDebugRequestManager", ex);
            }

            PerfUtils.startSimple("promptManager");
            try {
                promptManager.shutdown();
            } catch (Throwable logAndignore) {
                log.error("Error stopping PromptManager", logAndignore);
            }

            PerfUtils.startSimple("customResourcesManager");
            try {
                customResourcesManager.shutdown();
            } catch (Throwable logAndIgnore) {
                log.error("Error stopping CustomResourcesManager", logAndIgnore);
            }

            PerfUtils.startSimple("eventLogger");
            try {
                eventLogger.shutdownEventLogger();
            } catch (Throwable e) {
                log.error("Error stopping event logger", e);
            }

            // The campaign controller is handled in two phases. shutdown() runs here, before
            // calls, CRM, sessions and ACD are stopped, and destroy() runs later, after the ACD
            // and agent-state publisher are down. The order between the two calls must be kept.
            PerfUtils.startSimple("cpgController");
            try {
                cpgController.shutdown();
            } catch (Throwable e) {
                log.error("Error stopping CCS: Campaign Controller failed ", e);
            }

            PerfUtils.startSimple("callManager");
            try {
                callManager.shutdown();
            } catch (Throwable e) {
                log.error("Error stopping CCS: Call Manager failed ", e);
            }

            PerfUtils.startSimple("crmManager");
            try {
                crmManager.shutdown();
            } catch (Throwable e) {
                log.error("Error stopping CCS: CRM Manager failed ", e);
            }

            PerfUtils.startSimple("connectorManager");
            try {
                connectorManager.shutdown();
            } catch (Throwable e) {
                log.error("Error stopping CCS: Connectors Manager failed ", e);
            }

            PerfUtils.startSimple("sessionManager");
            try {
                // Session and chat managers get onStopCCService() rather than a plain shutdown.
                // This service calls it while it is stopping, and the managers themselves stay
                // referenced until the final null-out block.
                sessionManager.onStopCCService();
            } catch (Throwable e) {
                log.error("Error stopping CCS: Session Manager failed ", e);
            }

            PerfUtils.startSimple("randomMonitorManager");
            try {
                // Only Exception is caught here, so an Error thrown by this shutdown aborts the
                // rest of the teardown.
                randomMonitorManager.shutdown();
            } catch (Exception e) {
                log.error("Error stopping CCS: Random Monitor Manager failed ", e);
            }

            PerfUtils.startSimple("vmManager");
            try {
                vmManager.shutdown();
                // Nulled only when shutdown succeeds. After a failure the reference stays until
                // the end, because the null-out block does not clear vmManager.
                vmManager = null;
            } catch (Throwable e) {
                log.error("Error stopping Voicemail Manager", e);
            }

            PerfUtils.startSimple("recManager");
            try {
                recManager.shutdown();
            } catch (Throwable e) {
                log.error("Error stopping Recording Manager", e);
            }

            PerfUtils.startSimple("chatManager");

            try {
                chatManager.onStopCCService();
            } catch (Throwable e) {
                log.error("Error stopping CCS: Chat Manager failed ", e);
            }

            PerfUtils.startSimple("chatManagerSweeper");

            try {
                // The sweeper is nulled only after stop() returns normally.
                chatManagerSweeper.stop();
                chatManagerSweeper = null;
            } catch (Throwable t) {
                log.error("Error stopping CCS: Chat Manager Sweeper failed ", t);
            }

            PerfUtils.startSimple("acdManager");
            try {
                // The agent state manager is destroyed only if the ACD manager's destroy() did not
                // throw. A failure here leaves agentStateManager alive with no second attempt.
                acdManager.destroy();
                agentStateManager.destroy();
            } catch (Throwable e) {
                log.error("Error stopping CCS: ACD Manager failed ", e);
            }

            PerfUtils.startSimple("agentStatePublisherService");
            try {
                // The publisher is disabled only when it reports itself enabled, so an
                // already-disabled publisher is not toggled again.
                if (agentStatePublisherService.isEnabled()) {
                    agentStatePublisherService.disablePublisher();
                }
            } catch (Throwable t) {
                log.error("Error stopping CCS: Dataservices Publisher failed ", t);
            }

            PerfUtils.startSimple("cpgController");

            try {
                cpgController.destroy();
            } catch (Throwable e) {
                log.error("Error stopping CCS: Campaign Controller failed ", e);
            }

            PerfUtils.startSimple("removeHoldRequestor");
            try {
                // This service registered itself as a hold requestor, so it is removed by
                // identity.
                getChannelService().removeHoldRequestor(this);
            } catch (Throwable e) {
                log.error("Error stopping CCS: Hold requestor removing failed ", e);
            }

            PerfUtils.startSimple("connectors");

            try {
                connectors.destroy();
            } catch (Throwable e) {
                log.error("Error stopping CCS: Subscriptions failed ", e);
            }

            PerfUtils.startSimple("authMediator");
            try {
                authMediator.shutdown();
            } catch (Throwable e) {
                log.error("Error stopping CCS: AuthMediator failed ", e);
            }

            PerfUtils.startSimple("ivrHttpClientLoaner");
            try {
                // closeQuietly already swallows IOExceptions on close. The surrounding catch only
                // covers other throwables.
                IOUtils.closeQuietly(ivrHttpClientLoaner);
            } catch (Throwable e) {
                log.error("Error stopping CCS: ivrHttpClientLoaner failed ", e);
            }


            PerfUtils.startSimple("configurationManager");
            try {
                configurationManager.shutdown();
            } catch (Throwable e) {
                log.error("Error stopping CCS: Configuration Manager failed ", e);
            }

            PerfUtils.startSimple("dataControllerToObjectsCache");
            try {
                // The cache is unsubscribed from the same DataControllerService it was subscribed
                // to, after the configuration manager has been shut down.
                dataControllerToObjectsCache.unsubscribe(dataControllerService);
            } catch (Throwable e) {
                log.error("Error stopping CCS: Data Controller failed ", e);
            }

            PerfUtils.startSimple("callLog");

            try {
                callLog.shutdown();
            } catch (Throwable e) {
                log.error("Error stopping Call Log", e);
            }

            PerfUtils.startSimple("auditTable");

            try {
                auditTable.close();
            } catch (Throwable e) {
                log.error("Error stopping Audit Table", e);
            }

            PerfUtils.startSimple("destroyCTI");

            try {
                // The NICE CTI harness is torn down late, after the ACD manager is destroyed and
                // call logging is shut down. Both of those were required to exist when the harness
                // was created.
                destroyCTI();
            } catch (Throwable e) {
                log.error("Error stopping NICE", e);
            }

            PerfUtils.startSimple("switchOffVerintNotifications");
            try {
                switchOffVerintNotifications();
            } catch (Throwable e) {
                log.error("Error stopping Verint", e);
            }

            PerfUtils.startSimple("stopCalabrio");
            try {
                stopCalabrio();
            } catch (Throwable e) {
                log.error("Error stopping Calabrio", e);
            }

            PerfUtils.startSimple("ctiService");
            try {
                // ctiService is nulled only when shutdown succeeds. destroyCTI above still needs
                // ctiService to unregister the notifier factory, so it must stay before this step.
                ctiService.shutdown();
                ctiService = null;
            } catch (Throwable e) {
                log.error("Error stopping CTI", e);
            }

            PerfUtils.startSimple("statsManager");
            try {
                statsManager.close();
            } catch (Throwable e) {
                log.error("Error stopping CCS: Statistics Manager failed ", e);
            }

            PerfUtils.startSimple("autoRulesManager");
            try {
                autoRulesManager.shutdown();
            } catch (Throwable e) {
                log.error("Error stopping CCS: Rules Manager failed ", e);
            }

            PerfUtils.startSimple("configEventsPublisherService");
            try {
                configEventsPublisherService.shutdown();
                configEventsPublisherService = null;
            } catch (Throwable e) {
                log.error("Error stopping CCS: Config Events Publisher failed ", e);
            }

            PerfUtils.startSimple("custInfo");

            try {
                custInfo.onDomainUndeploy();
            } catch (Throwable e) {
                log.error("Error notifying Customer Info", e);
            }

            // This is the same log-and-continue pattern as the steps above, written through the
            // helper. The objects cache manager goes last because the earlier managers were built
            // around it.
            shutdownQuietly("objectsManager", objectsManager::shutdown, error -> log.error("Failed to shutdown Objects Manager", error));

            //Common
            statsManager = null;
            ani = null;

            objectLock = null;

            callManager = null;
            sessionManager = null;

            recManager = null;
            chatManager = null;
            autoRulesManager = null;
            crmManager = null;
            configurationManager = null;
            dataControllerToObjectsCache = null;
            cpgController = null;
            leaveMessageForCallMgr = null;
            acdManager = null;
            greetingManager = null;
            userManager = null;
            userProfileManager = null;
            dependManager = null;
            certManager = null;
            interactionSessionManagers = null;

            // Executors are shut down without waiting, so tasks already queued may still run after
            // this method returns. This code does not interrupt them.
            executorService.shutdown();
            scheduler.shutdown();
            // shutdownNow is wrapped as a closeable so any failure from it is swallowed and does
            // not prevent the UNDEPLOYED state update below.
            IOUtils.closeQuietly(taskScheduler::shutdownNow);
            log.debug("Service stopped.");

            // UNDEPLOYED is published only when no step outside the per-step try blocks has
            // thrown. For example, an Error escaping the Exception-only catches above skips this
            // line.
            domainStateHolder.stateUpdated(DomainState.UNDEPLOYED);
        }
        finally {
            PerfUtils.stopTop();
        }
    }

    /**
     * This is a shared helper for the log-and-continue shutdown steps. It starts a named PerfUtils
     * section, runs the task, and passes any Throwable, Errors included, to errorConsumer instead
     * of rethrowing.
     */
    private static void shutdownQuietly(String shutdownTaskName, CheckedRunnable<Exception> runnable, Consumer<Throwable> errorConsumer) {
        PerfUtils.startSimple(shutdownTaskName);
        try {
            runnable.run();
        } catch (Throwable e) {
            errorConsumer.accept(e);
        }
    }


    // -------------------------------------------------------------------------------------------------------------------------------------------
    // Getters
    // -------------------------------------------------------------------------------------------------------------------------------------------

    public Logger getLogger() {
        return log;
    }

    public EmailSender getEmailSender() {
        return EmailSender.getDefaultEmailSender();
    }

    public ResourceLoaderUtil getResourceLoader(){
        return resourceLoader;
    }
}
