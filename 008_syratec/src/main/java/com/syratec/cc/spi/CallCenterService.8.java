package com.syratec.cc.spi;

import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.audit.event.logger.User;
import com.syratec.cc.CCSessionId;
import com.syratec.cc.acd.AgentStateManager;
import com.syratec.cc.acd.CCACDManager;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.campaign.interfaces.LeaveMessageForCallMgr;
import com.syratec.cc.cm.ConferenceController;
import com.syratec.cc.cm.monitoring.MonitorManager;
import com.syratec.cc.cm.monitoring.RandomMonitorManager;
import com.syratec.cc.conf.AniGroupConfManager;
import com.syratec.cc.conf.CCConfigurationManager;
import com.syratec.cc.crm.CCCrmManager;
import com.syratec.cc.di.DependManager;
import com.syratec.cc.di.DependManagerImpl;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.eventLog.EventLogger;
import com.syratec.cc.greeting.GreetingManager;
import com.syratec.cc.interaction.InteractionFeature;
import com.syratec.cc.interaction.InteractionSessionManager;
import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.interfaces.DomainVM2EmailValue;
import com.syratec.cc.interfaces.InvalidANIException;
import com.syratec.cc.interfaces.IvrResourceFullValue;
import com.syratec.cc.interfaces.IvrResourceType;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.SumManager;
import com.syratec.cc.jms.UserTopic;
import com.syratec.cc.lu.LiveUpdateManager;
import com.syratec.cc.rec.CCRecordingManager;
import com.syratec.cc.skill.CCSkillManager;
import com.syratec.cc.ssl.CCCertificateManager;
import com.syratec.cc.userprofile.CCUserProfileManager;
import com.syratec.cc.users.CCUserSessionManager;
import com.syratec.cc.utils.ChatMessageSender;
import com.syratec.cc.vm.CCVoicemailManager;
import com.syratec.cc.vm.impl.ComplexVmNotifier;
import com.syratec.cc.workflow.WorkflowManager;
import com.syratec.concurrent.locks.ReentrantReadWritePriorityLock;
import com.syratec.dataservices.publisher.AgentStatePublisherService;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.gast.AgentPresenceManager;
import com.syratec.gast.GracefulModeManager;
import com.syratec.gast.RouterAgentFanout;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.notification.messages.HeartbeatMessage;
import com.syratec.inf.stats.StatsManagerImpl;
import com.syratec.ivr.assets.IvrResourceManager;
import com.syratec.ivr.backup.IvrBackupManager;
import com.syratec.ivr.backup.IvrRestoreManager;
import com.syratec.ivr.scheduler.domain.DomainScheduleManager;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.messenger.user.UserMessenger;
import com.syratec.service.annotations.VccService;
import com.syratec.util.Pair;
import com.syratec.util.StrUtils;
import com.google.common.collect.Maps;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import javax.ejb.ObjectNotFoundException;
import org.jboss.logging.Logger;

@VccService
@MBean(description = "Call Center Service, deployed per each customer domain.")
public class CallCenterService implements CallCenterServiceMBean, CallCenterConstants, DCComMessageListener {

    private Logger log = null;

    private volatile CCUserSessionManager sessionManager = null;
    private ChatMessageSender chatMessageSender = null;

    private DomainSettingsLocal domainSettingsLocal;

    private ConcurrentHashMap<Long, ReentrantReadWritePriorityLock> userLock = null;

    private volatile StatsManagerImpl statsManager = null;

    private volatile String ani = null;

    private volatile String didAni = null;

    private volatile CCObjectLock objectLock = null;

    private final UserMessenger userMessenger;
    private MonitorManager monitorManager = null;
    private RandomMonitorManager randomMonitorManager = null;

    private LiveUpdateManager liveUpdateManager = null;


    private volatile AgentStateManager agentStateManager;

    private volatile CCACDManager acdManager;

    private RouterAgentFanout routerAgentFanout;

    private volatile AgentStatePublisherService agentStatePublisherService;

    private volatile CCCampaignController cpgController = null;
    private volatile LeaveMessageForCallMgr leaveMessageForCallMgr = null;
    private ConferenceController conferenceCtrl = null;

    private volatile CCConfigurationManager configurationManager = null;
    private CCSkillManager skillManager = null;

    private volatile CCUserProfileManager userProfileManager = null;
    private volatile CCCrmManager crmManager = null;
    private volatile CCVoicemailManager vmManager = null;
    private volatile ComplexVmNotifier vmNotifier;
    private volatile CCRecordingManager recManager = null;
    private volatile CCCertificateManager certManager = null;
    private volatile GreetingManager greetingManager = null;
    private SurveyController surveyCtrl;

    private SumManager sumManager = null;

    private volatile WorkflowManager autoRulesManager = null;

    private EventLogger eventLogger = null;

    private volatile DependManagerImpl dependManager = null;

    private AniGroupConfManager aniGroupConfManager;

    private GracefulModeManager gracefulModeManager = null;

    private AgentPresenceManager agentPresenceManager = null;

    private final AtomicBoolean isMSWActive = new AtomicBoolean(false);

    private IvrBackupManager ivrBackupManager = null;
    private IvrRestoreManager ivrRestoreManager = null;

    private volatile Map<InteractionFeature, InteractionSessionManager> interactionSessionManagers = Maps.newHashMap();

    private IvrResourceManager ivrResourceManager = null;
    
    private DomainScheduleManager domainScheduleManager = null;

    /**
     * Stores the raw ANI in the domain settings but caches the value filtered by the current
     * number format, then tells the campaign controller so it can pick up the new domain ANI.
     */
    private void updateDomainAni(String ani) {
        domainSettingsLocal.setAni(ani);
        this.ani = PhoneUtils.Ani.filter(ani, configurationManager.getNumberFormat());
        cpgController.onDomainAniUpdated();
    }

    /**
     * Same as updateDomainAni but for the DID ANI; no campaign notification is sent for this one.
     */
    private void updateDidAni(String ani) {
        domainSettingsLocal.setDidAni(ani);
        this.didAni = PhoneUtils.Ani.filter(ani, configurationManager.getNumberFormat());
    }

    /**
     * Sets the domain ANI (first) and the DID default ANI (second) together.
     */
    void setAni(Pair<String, String> ani) throws InvalidANIException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting update ani=" + ani.first + " and did default ani=" + ani.second);
        }
        String domainAni = ani.first;
        // An empty DID ANI is treated as absent (null), so a toll-free domain ANI with an empty
        // DID ANI is rejected below.
        String domainDidAni = (ani.second != null && ani.second.equals("")) ? null : ani.second;
        PhoneUtils.Ani.check(domainAni, configurationManager.getNumberFormat());
        // A toll-free domain ANI needs a non-toll-free DID ANI to go with it; for any other domain
        // ANI the DID ANI is stored without checks, including null.
        if (PhoneUtils.Ani.isTollFree(domainAni, configurationManager.getNumberFormat())) {
            PhoneUtils.Ani.check(domainDidAni, configurationManager.getNumberFormat());
            if (domainDidAni == null || PhoneUtils.Ani.isTollFree(domainDidAni, configurationManager.getNumberFormat())) {
                throw new InvalidANIException(domainDidAni);
            }
        }

        // Both values are validated before either is stored, so an InvalidANIException leaves the
        // stored ANI pair unchanged.
        updateDomainAni(domainAni);
        updateDidAni(domainDidAni);
    }

    /**
     * Synchronized together with getVM2EmailValue so a reader never sees the notifier config in
     * the middle of an update; the notifier is updated first and the configuration manager second.
     */
    @Override
    public synchronized void setVM2EmailValue(DomainVM2EmailValue value) {
        vmNotifier.setEmailConfig(value);
        getConfigManager().setVM2EmailValue(value);
    }

    @Override
    public synchronized DomainVM2EmailValue getVM2EmailValue() {
        return vmNotifier.getEmailConfig();
    }

    /**
     * Publishes a heartbeat addressed to the selector built from the user name and session type,
     * echoing the caller's transaction id.
     */
    void sendJmsIsAlive(String username, String txId, String sessionType) {
        if (log.isDebugEnabled()) {
            log.debug(
                    "Attempting sendJmsIsAlive - username=" + username + ", txId=" + txId + ", sessionType=" + sessionType
            );
        }
        checkServiceState();
        getPublishingService().publishMessage(new HeartbeatMessage(UserTopic.createSelectorId(username, sessionType), txId));
    }

    void logBadJmsConnection(String username) {
        log.warn("It appears that " + username + " has a bad jms connection");
    }

    @MBeanOperation(description = "Removes CRM record and all CRM sessions by given CRM record Id.", impactType =
                    MBeanOperation.ImpactType.ACTION)
    public void removeCustomer(@MBeanParameter(name = "number", description = "CRM record Id") String number)
            throws Exception {
        getCRMManager().removeCustomer(number);
    }

    /**
     * Failures from the campaign controller are logged and swallowed, so the caller always sees
     * success once the service and session checks pass, and the info line is logged either way.
     */
    void extendCall(CCSessionId sessionID, Long userId) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to extendCall for user#" + userId);
        }
        checkServiceState();
        checkForValidSession(sessionID);

        try {
            getCampaignController().extendCall(userId);
        } catch (Exception e) {
            log.error("Oops.. I don't know why, but extendCall(..) throws some. Realy weird.. Nevermind. :)");
        }
        log.info("Extended call for user#" + userId);
    }

    /**
     * Unlike extendCall, exceptions from the campaign controller propagate to the caller and skip
     * the info log.
     */
    void cancelExtendCall(CCSessionId sessionID, Long userId, String callSessionId, Long campaignId, long remainingTime) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to cancelExtendCall for user#" + userId);
        }
        checkServiceState();
        checkForValidSession(sessionID);
        getCampaignController().cancelExtendCall(userId, callSessionId, campaignId, remainingTime);
        log.info("Cancelled extend call for user#" + userId);
    }

    public boolean isMigrating() {
        return isMSWActive.get();
    }

    public void onSwitchover() {
        userMessenger.domainHostSwitchover();
    }

    @MBeanOperation(description = "Lists active campaigns.", impactType = MBeanOperation.ImpactType.INFO)
    public String printActiveCampaigns() {
        checkServiceState();
        return getCampaignController().printActiveCampaigns();
    }


    /**
     * JMX entry point; runs under a fixed agent name used both for the controller call and the
     * audit event, and any failure is only logged.
     */
    @MBeanOperation(description = "Start campaign", impactType = MBeanOperation.ImpactType.ACTION)
    public void startCampaign(@MBeanParameter(name = "campaignId", description = "Campaign identification number") Long campaignId) {
        checkServiceState();
        try {
            String agentName = "Acme Helpdesk";
            getCampaignController().startCampaign(campaignId, agentName, agentName, true);
            EventLoggerHolder.log(logger -> logger.onCampaignStart(getDomainId(), campaignId,
                    User.create(null, agentName), null));
        } catch (Exception e) {
            log.error("Exception during run campaign through jmx call", e);
        }
    }


    /**
     * Audit event is logged only when the controller call returns normally.
     */
    @MBeanOperation(description = "Stop campaign normally.", impactType = MBeanOperation.ImpactType.ACTION)
    public void stopCampaign(@MBeanParameter(name = "campaignId", description = "Campaign identification number") Long campaignId) {
        checkServiceState();
        try {
            String agentName = "Acme Helpdesk";
            getCampaignController().stopCampaign(campaignId, agentName, agentName);
            EventLoggerHolder.log(logger -> logger.onCampaignStop(getDomainId(), campaignId,
                    User.create(null, agentName), null));
        } catch (Exception e) {
            log.error("Exception during run campaign through jmx call", e);
        }
    }

    /**
     * Logs the same onCampaignStop audit event as a normal stop; the two cannot be told apart in
     * the audit log.
     */
    @MBeanOperation(description = "Stop campaign forcedly.", impactType = MBeanOperation.ImpactType.ACTION)
    public void forceStopCampaign(@MBeanParameter(name = "campaignId", description = "Campaign identification number")
            Long campaignId) {
        checkServiceState();
        try {
            String agentName = "Acme Helpdesk";
            getCampaignController().forceStopCampaign(campaignId, agentName, agentName);
            EventLoggerHolder.log(logger -> logger.onCampaignStop(getDomainId(), campaignId,
                    User.create(null, agentName), null));
        } catch (Exception e) {
            log.error("Exception during run campaign through jmx call", e);
        }
    }

    @MBeanOperation(description = "Suspends all campaigns activity.", impactType = MBeanOperation.ImpactType.ACTION)
    public void suspendAllCampaigns() {
        checkServiceState();
        getCampaignController().suspendAllCampaigns();
    }


    @MBeanOperation(description = "Resumes all suspended campaigns activity.", impactType = MBeanOperation.ImpactType.ACTION)
    public void unSuspendAllCampaigns() {
        checkServiceState();
        getCampaignController().unSuspendAllCampaigns();
    }

    @MBeanOperation(description = "Refresh campaign runtime statistic.", impactType = MBeanOperation.ImpactType.ACTION)
    public void refreshCampaignRuntimeStatistic(@MBeanParameter(name = "campaignId", description = "Campaign identification number") Long campaignId) {
        checkServiceState();
        try {
            getCampaignController().refreshRuntimeStatistic(campaignId);
        } catch (Exception e) {
            log.error("Exception during refreshCampaignRuntimeStatistic( ID = " + campaignId + " ) jmx call", e);
        }
    }

    /**
     * Returns a status string instead of throwing. The campaign object type is locked for the
     * whole check-then-reset so the campaign cannot start or be removed between the checks and the
     * reset.
     */
    @MBeanOperation(description = "Reset campaign statistic.", impactType = MBeanOperation.ImpactType.ACTION)
    public String resetCampaignStatistics(@MBeanParameter(name = "campaignId", description = "Campaign identification number") Long campaignId) {
        checkServiceState();
        // The lock is taken before the try, so if acquiring it throws, the finally block with
        // release never runs.
        Releasable lock = getDependManager().lock(com.syratec.cc.di.ObjectType.CAMPAIGN, 8);
        try {
            if (getCampaignController().isCampaignActive(campaignId)) {
                return "ERROR: Campaign should be stopped. Campaign ID = " + campaignId;
            } else if (!getCampaignController().doesCampaignExist(campaignId)) {
                return "ERROR: Campaign ID = " + campaignId + " isn't exist.";
            } else {
                statsManager.resetCampaignStatistics(campaignId);
                return "SUCCESS: Reset campaign statistic with campaign ID = " + campaignId + " successfully executed.";
            }
        } catch (Throwable e) {
            log.error("Exception during resetCampaignStatistics( ID = " + campaignId + " )", e);
            return "ERROR: Exception during resetCampaignStatistics( ID = " + campaignId + " )" + e.toString();
        } finally {
            lock.release();
        }
    }

    /**
     * Each added user gets a fresh lock; a repeated add for the same id replaces the existing
     * lock, and threads holding the old one no longer exclude new callers.
     */
    @Override
    public void userAdded(UserValue uv) {
        userLock.put(uv.getId(), new ReentrantReadWritePriorityLock(2040));
    }

    @Override
    public void userRemoved(UserValue uv) {
        userLock.remove(uv.getId());
    }

    /**
     * Returns null for a user id with no lock registered.
     */
    public ReadWriteLock getUserLock(Long userId) {
        return userLock.get(userId);
    }

    /**
     * putIfAbsent makes concurrent callers agree on one lock per user; a losing caller's new lock
     * is discarded and the already-registered one is returned.
     */
    public ReadWriteLock getOrCreateUserLock(Long userId) {
        ReentrantReadWritePriorityLock newLock = new ReentrantReadWritePriorityLock(2040);
        ReentrantReadWritePriorityLock result = userLock.putIfAbsent(userId, newLock);
        if (result == null) {
            return newLock;
        }
        return result;
    }


    /**
     * Builds a per-user report, one line each. An unknown user id aborts the whole call with
     * ObjectNotFoundException, while a send failure is recorded in the report and the loop
     * continues.
     */
    String testIMNotification(CCSessionId sessionID, String dispositionName, Collection<Long> users) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Attempting testIMNotification - dispositionName=" + dispositionName + ", users=" + users);
        }
        StringBuffer buf = new StringBuffer();
        buf.append("Going to send disposition notification for ");
        buf.append(dispositionName);
        buf.append(".....");
        buf.append(System.getProperty("line.separator"));
        for (Long userId : users) {
            UserValue userVal = (UserValue) getObjectsManager().getCache().getUsers().findById(userId);
            if (userVal == null) {
                throw new ObjectNotFoundException("Unable to find user by id " + userId);
            }
            String userName = ((UserValue) userVal).getName();
            buf.append("Sending test notification to ");
            buf.append(userName);
            buf.append("....");
            try {
                chatMessageSender.sendBroadcastMessage(getPublishingService(), "Notification test for disposition " + dispositionName, userName);
                buf.append("Success");
            } catch (Exception e) {
                log.warn("Error while sending test im notification", e);
                buf.append("Failed - [");
                buf.append(e);
                buf.append("]");
            }
            buf.append(System.getProperty("line.separator"));
        }
        return buf.toString();
    }

    /**
     * Throws if the service is not usable or the session is invalid; used as the common guard
     * before session-scoped calls.
     */
    void checkAccess(CCSessionId sessionID) {
        checkServiceState();
        checkForValidSession(sessionID);
    }

    public CCCrmManager getCRMManager() {
        return crmManager;
    }

    public CCConfigurationManager getConfigManager() {
        return configurationManager;
    }

    public CCSkillManager getSkillManager() {
        return skillManager;
    }

    public CCUserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    public AgentStateManager getAgentStateManager() {
        return agentStateManager;
    }

    public CCACDManager getACDManager() {
        return acdManager;
    }

    public AgentStatePublisherService getAgentStatePublisherService() {
        return agentStatePublisherService;
    }

    public RouterAgentFanout getRouterAgentFanout() {
        return routerAgentFanout;
    }

    public GracefulModeManager getGracefulModeManager() {
        return gracefulModeManager;
    }

    public AgentPresenceManager getAgentPresenceManager() {
        return agentPresenceManager;
    }

    public MonitorManager getMonitorManager() {
        return monitorManager;
    }

    public RandomMonitorManager getRandomMonitorManager() {
        return randomMonitorManager;
    }

    public LiveUpdateManager getLiveUpdateManager() {
        return liveUpdateManager;
    }

    public CCCampaignController getCampaignController() {
        return cpgController;
    }

    public LeaveMessageForCallMgr getPromptMessenger() {
        return leaveMessageForCallMgr;
    }

    public SurveyController getSurveyController() {
        return surveyCtrl;
    }

    public AniGroupConfManager getAniGroupConfManager() {
        return aniGroupConfManager;
    }

    public ConferenceController getConferenceController() {
        return conferenceCtrl;
    }

    public CCVoicemailManager getVoicemailManager() {
        return vmManager;
    }

    public CCRecordingManager getRecordingManager() {
        return recManager;
    }

    public CCCertificateManager getCertificateManager() {
        return certManager;
    }

    public SumManager getSumManager() {
        return this.sumManager;
    }

    public WorkflowManager getWorkflowManager() {
        return autoRulesManager;
    }

    public GreetingManager getGreetingManager() {
        return greetingManager;
    }

    public EventLogger getEventLogger() {
        return eventLogger;
    }

    public DependManager getDependManager() {
        return dependManager;
    }

    public CCObjectLock getObjectLock() {
        return objectLock;
    }


    public CCUserSessionManager getSessionManager() {
        return sessionManager;
    }

    public IvrBackupManager getIvrBackupManager() {
        return ivrBackupManager;
    }

    public IvrRestoreManager getIvrRestoreManager() {
        return ivrRestoreManager;
    }

    @MBeanOperation(description = "Get ivr resources name and id", impactType = MBeanOperation.ImpactType.INFO)
    public String getIvrResourceNameIds() {
        // Each resource is written on its own line using its toString form.
        StringBuilder str = new StringBuilder("IVR Resources:\n");
        getIvrResourceManager().getIvrResources().stream().forEach(r -> str.append(r + "\n"));
        return str.toString();
    }

    @MBeanOperation(description = "Create ivr resource with given name, type and content", impactType = MBeanOperation.ImpactType.ACTION)
    public void createIvrResource(@MBeanParameter(name = "name", description = "Name") String name,
                                  @MBeanParameter(name = "type", description = "Type: ALPHANUM_FILE, GRAMMAR_FILE") String type,
                                  @MBeanParameter(name = "content", description = "Content") String content) throws Exception {
        // The id and the fourth field are left null for the manager to fill in. The type must
        // match an IvrResourceType constant name exactly, otherwise valueOf throws
        // IllegalArgumentException.
        IvrResourceFullValue value = new IvrResourceFullValue(null, name, IvrResourceType.valueOf(type), null, content);
        getIvrResourceManager().createIvrResource(value);
    }

    /**
     * Only non-empty arguments are applied, and only the fields that were set are passed as
     * updated. With both empty, the update is called with an empty field set.
     */
    @MBeanOperation(description = "Update name and content of ivr resource founded by id", impactType = MBeanOperation.ImpactType.ACTION)
    public void updateIvrResource(@MBeanParameter(name = "id", description = "Ivr resource id") long id,
                                  @MBeanParameter(name = "name", description = "If not empty then updated name") String name,
                                  @MBeanParameter(name = "content", description = "If not empty then updated content") String content) throws Exception {
        IvrResourceFullValue ivrResource = getIvrResourceManager().getIvrResource(id);
        Set<IvrResourceFullValue.Field> updatedFields = EnumSet.noneOf(IvrResourceFullValue.Field.class);
        if (StrUtils.isNotEmpty(name)) {
            ivrResource.setName(name);
            updatedFields = EnumSet.of(IvrResourceFullValue.Field.NAME);
        }
        if (StrUtils.isNotEmpty(content)) {
            ivrResource.setContent(content);
            // If the name was already set, both NAME and CONTENT are marked; otherwise only
            // CONTENT is.
            updatedFields = updatedFields.isEmpty() ? EnumSet.of(IvrResourceFullValue.Field.CONTENT) : EnumSet.of(IvrResourceFullValue.Field.NAME, IvrResourceFullValue.Field.CONTENT);
        }
        getIvrResourceManager().updateIvrResource(ivrResource, updatedFields);
    }

    @MBeanOperation(description = "Find and print ivr resource by id", impactType = MBeanOperation.ImpactType.ACTION)
    public String getIvrResource(@MBeanParameter(name = "id", description = "Ivr resource id") long id) throws Exception {
        // The resource is looked up twice, once for its description and once for its URL.
        String resource = getIvrResourceManager().getIvrResource(id).toString();
        String url = getIvrResourceManager().getIvrResourceUrl(id);
        return resource + "\nResource ULR:" + url;
    }

    @MBeanOperation(description = "Remove ivr resource by id", impactType = MBeanOperation.ImpactType.ACTION)
    public void removeIvrResource(@MBeanParameter(name = "id", description = "Ivr resource id") long id) throws Exception {
        getIvrResourceManager().removeIvrResource(id, null);
    }

    public IvrResourceManager getIvrResourceManager() {
        return ivrResourceManager;
    }

    public DomainScheduleManager getDomainScheduleManager() {
        return this.domainScheduleManager;
    }

    /**
     * Returns null when no session manager is registered for the VIVR feature.
     */
    public InteractionSessionManager getVivrSessionManager() {
        return interactionSessionManagers.get(InteractionFeature.VIVR);
    }


}
