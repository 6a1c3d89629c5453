package com.syratec.cc.conf;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.campaign.impl.conf.IvrSchedulerFactory;
import com.syratec.cc.conf.auth.AuthProfileManager;
import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.cc.conf.auth.validation.error.AuthProfileValidationException;
import com.syratec.cc.conf.interfaces.GlobalVccFeature;
import com.syratec.cc.conf.interfaces.IVRChannelConfig;
import com.syratec.cc.conf.interfaces.OutboundCallsConfig;
import com.syratec.cc.conf.util.IvrScheduleUtils;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.CallLoggingSettings;
import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.interfaces.IvrConfigurationEnv;
import com.syratec.cc.interfaces.IvrScheduleValidationResult;
import com.syratec.cc.interfaces.IvrScriptLocal;
import com.syratec.cc.interfaces.L360Settings;
import com.syratec.cc.interfaces.ObjectDoesNotExistException;
import com.syratec.cc.interfaces.PDCampaignIvrScheduleValue;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.TrustedOriginDuplicateException;
import com.syratec.cc.interfaces.TrustedOriginNotFoundException;
import com.syratec.cc.interfaces.agent.AgentMiscConfig;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException;
import com.syratec.cc.jms.AdministratorTopic;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.NamedIdObjectFactory;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.dbtablewasher.CleanupListener;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.TrustedOriginBeanLoggerFactory;
import com.syratec.inf.interfaces.TrustedOriginLocal;
import com.syratec.inf.interfaces.TrustedOriginLocalHome;
import com.syratec.inf.interfaces.TtsVoiceValue;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.inf.notification.PublishingService;
import com.syratec.inf.notification.messages.AdminMessage;
import com.syratec.ivr.common.ArgumentMismatchException;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.common.VariableInUseException;
import com.syratec.ivr.engine.IvrChannelStatusProvider;
import com.syratec.ivr.scheduler.IvrSchedule;
import com.syratec.ivr.scheduler.ScheduleEntry;
import com.syratec.ivr.scheduler.ScheduleSerializer;
import com.syratec.logging.Action;
import com.syratec.logging.Application;
import com.syratec.logging.TransactionChangesCollector;
import com.syratec.logging.objectlogger.ObjectCreationLogger;
import com.syratec.logging.objectlogger.ObjectRemovalLogger;
import com.syratec.logging.objectlogger.ObjectUpdateLogger;
import com.syratec.messenger.user.UserMessenger;
import com.syratec.tts.elements.TtsVoices;
import com.syratec.ui.UIUtils;
import com.syratec.util.CastUtils;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.NetUtils;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.apache.commons.lang.ObjectUtils;
import org.jboss.logging.BasicLogger;
import org.jboss.logging.Logger;

/**
 * Per-domain configuration holder: auth profiles, feature flags, domain settings, IVR schedule
 * validation, agent/supervisor settings and trusted origins, all scoped to the fixed domainId.
 */
public class CCConfigurationManager implements CleanupListener, IvrConfigurationEnv {

    private final CallCenterService ccs;
    private final UserMessenger userMessenger;
    private final Logger log;

    private PartitionLocal partLocal = null;
    private final Long domainId;
    private volatile AuthProfileManager authProfileManager;

    private volatile String domainSettings = "";
    private DomainConfig domainConfig;
    private OutboundCallsConfig outboundCallsConfig;
    private final DomainSettingsLocal domainSettingsLocal;

    private volatile IVRChannelConfig ivrChannelConfig;
    private TtsVoices ttsVoices;

    private final IvrSchedulerFactory ivrSchedulerFactory;
    private final EnumFeatureStore<GlobalVccFeature, GlobalVccFeature.Config> globalFeatureStore;
    private final EnumFeatureStore<TenantFeature, Boolean> tenantFeatureStore;


    /**
     * Validates schedule entries against scripts from the cache and against channel status built
     * from the current IVR channel config.
     */
    public IvrScheduleValidationResult validateIvrScheduleEntries(Collection<ScheduleEntry> entries) {
        return IvrScheduleUtils.validateScheduleEntries(entries, new IvrScheduleUtils.ValidationContext() {
            // Channel status is captured once per validation call, so all entries are checked
            // against the same ivrChannelConfig snapshot even if it is replaced meanwhile.
            private final IvrChannelStatusProvider channelStatusProvider = IvrChannelStatusProvider.create(ivrChannelConfig);

            @Override
            public IVRScript getIvrScriptById(Long scriptId) throws FinderException, ScriptException {
                return getCachedIvrScript(scriptId);
            }

            @Override
            public IvrChannelStatusProvider getChannelStatusProvider() {
                return channelStatusProvider;
            }

            @Override
            public BasicLogger getLogger() {
                return log;
            }
        });
    }

    public Collection<AuthProfileValue> getAuthProfiles() throws ServerUnavailableException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getAuthProfiles");
        }
        Collection<AuthProfileValue> authProfiles = authProfileManager.getAuthProfiles();
        if (log.isDebugEnabled()) {
            log.debug("Got " + authProfiles.size() + " auth profile(s)");
        }
        // An empty list is returned instead of null; note that the debug line above calls size()
        // before this fallback applies.
        return MoreObjects.firstNonNull(authProfiles, Collections.<AuthProfileValue>emptyList());
    }

    public AuthProfileManager getAuthProfileManager() {
        return authProfileManager;
    }

    public void updateAuthProfiles(Collection<AuthProfileValue> authProfiles, RoledId roledId)
            throws AuthProfileValidationException, ObjectDoesNotExistException, ServerUnavailableException {

        Preconditions.checkNotNull(authProfiles, "authProfiles");
        if (log.isDebugEnabled()) {
            log.debug("Attempting to updateAuthProfiles size=" + authProfiles.size() + "; roledId=" + roledId);
        }
        authProfileManager.updateAuthProfiles(authProfiles, roledId);
    }

    public void setIvrChannelConfig(IVRChannelConfig ivrChannelConfig) {
        this.ivrChannelConfig = ivrChannelConfig;
    }

    public Set<TenantFeature> getTenantFeatures() {
        return (Set<TenantFeature>) CastUtils.cast(partLocal.getTenantFeaturesSet());
    }

    public IvrSchedulerFactory getIvrSchedulerFactory() {
        return this.ivrSchedulerFactory;
    }

    /**
     * A feature with no stored config falls back to its default config's enabled flag.
     */
    public boolean hasGlobalFeature(GlobalVccFeature feature) {
        GlobalVccFeature.Config storedCfg = globalFeatureStore.getFeature(feature);
        return (storedCfg != null)
               ? storedCfg.isEnabled()
               : feature.getDefaultConfig().isEnabled();
    }

    public void refreshGlobalFeature(GlobalVccFeature feature) {
        if (log.isDebugEnabled()) {
            log.debug("Refresh feature=" + feature);
        }
        globalFeatureStore.refreshFeature(feature);
    }

    @Override
    public boolean hasTenantFeature(TenantFeature tenantFeature) {
        // A null feature is reported as disabled instead of being looked up.
        return (tenantFeature != null)
               ? tenantFeatureStore.getFeature(tenantFeature).booleanValue()
               : false;
    }

    public void refreshTenantFeature(TenantFeature tenantFeature) {
        if (log.isDebugEnabled()) {
            log.debug("Refresh feature=" + tenantFeature);
        }
        tenantFeatureStore.refreshFeature(tenantFeature);
    }

    public String getVccConfigRootPath() {
        return "com.syratec.cc.conf";
    }

    /**
     * Rejects a script save when its changed variables no longer match arguments used by campaign
     * IVR schedules that reference the script; all mismatches across all campaigns are gathered
     * into one ScriptException.
     */
    private void checkCampaignSchedulesConsistency(final IVRScript modifiedScript, IvrScriptLocal scriptLocal)
            throws ScriptException {
        // The exception is built up front and thrown only if problems were added, so every
        // affected campaign is reported at once instead of failing on the first.
        final ScriptException se = new ScriptException(
                "Cannot save script. Variables are being used by campaign schedule(s).",
                ccs.getObjectsManager().getCache().getIvrScripts().getName(scriptLocal.getId()));
        ArrayList<ArgumentMismatchException> exceptions = new ArrayList<>();
        Collection<PDCampaignIvrScheduleValue> campaignValues = scriptLocal.getRelatedCampaignsIvrScheduleValues();
        for (PDCampaignIvrScheduleValue campaignValue : campaignValues) {
            final String scheduleStr = campaignValue.getIvrSchedule();
            final IvrSchedule schedule;
            try {
                // A schedule that cannot be parsed aborts the whole check with a RuntimeException,
                // not a ScriptException, since the consistency of that campaign cannot be judged.
                schedule = ScheduleSerializer.getInstance().unmarshall(scheduleStr);
            } catch (Exception e) {
                log.error("Cannot unmarshall schedule for campaign " + campaignValue.getName() + " . The schedule:" + scheduleStr);
                throw new RuntimeException("Cannot read IVR schedule for campaign " + campaignValue.getName(), e);
            }
            schedule.checkArgumentsMatch(modifiedScript, scriptLocal.getId(), scriptLocal.getName(), exceptions,
               id -> _lambda$checkCampaignSchedulesConsistency$16((Long) id));

            if (!exceptions.isEmpty()) {
                for (ArgumentMismatchException e : exceptions) {
                    se.addProblem(new VariableInUseException(VariableInUseException.ObjectType.SCHEDULE,
                                           campaignValue.getName(), e));
                    if (log.isDebugEnabled()) {
                        log.debug("Cannot delete/modify variable which is in use: " + e.getMessage(), e);
                    }
                }
                // The shared list is cleared after each campaign so a mismatch is attributed only
                // to the campaign whose schedule produced it.
                exceptions.clear();
            }
        }
        if (se.hasProblems()) {
            throw se;
        }
    }

    private Collection<TtsVoiceValue> loadTTSVoices() {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to loadTTSVoices");
        }

        Collection<TtsVoiceValue> voices;
        try {
            voices = CollectionDecorator.genericsCast(EJBUtils.getThisHost(false).getProvider().getTtsVoiceValues());
        } catch (NamingException e) {
            throw new RuntimeException(e);
        } catch (FinderException e) {
            throw new RuntimeException(e);
        }
        if (log.isDebugEnabled()) {
            log.debug("Got " + voices.size() + " voice(s)");
        }
        return voices;
    }


    
    public TtsVoices getTtsVoices() {
        return ttsVoices;
    }

    // //////////////////////// Agent Settings ////////////////////////

    public void setAgentSettings(CCSessionId sessionID, String userName, String settings)
        throws FinderException {
    
        if (log.isDebugEnabled()) {
            log.debug("Attempting to setAgentSettings for user " + userName);
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);
        // The joinable transaction joins an outer one when present; end() in finally closes it
        // even when the user lookup fails and commit is skipped.
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            UserLocal user = CustomerLocalHomes.getUserHome(
                    ccs.getPartitionId())
                    .findByName(userName, domainId, true);
            user.setAgentSettings(settings);
            tx.commit();
        } finally {
            tx.end();
        }
    }

    public String getAgentSettings(CCSessionId sessionID, String userName)
        throws FinderException {

        if (log.isDebugEnabled()) {
            log.debug("Attempting to getAgentSettings for user " + userName);
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);

        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            UserLocal user = CustomerLocalHomes.getUserHome(
                    ccs.getPartitionId())
                    .findByName(userName, domainId, true);
            String settings = user.getAgentSettings();
            tx.commit();
            return settings;
        } finally {
            tx.end();
        }
    }

    // //////////////////////// Supervisor Settings ////////////////////////

    public void setSupervisorSettings(CCSessionId sessionID, UserLocal user, String settings) {

        if (log.isDebugEnabled()) {
            log.debug("Attempting to setSupervisorSettings for user " + user.getName());
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);

        user.setSupervisorSettings(settings);
    }

    public String getSupervisorSettings(CCSessionId sessionID, UserLocal user) {

        if (log.isDebugEnabled()) {
            log.debug("Attempting to getAgentSettings for user " + user.getName());
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);

        return user.getSupervisorSettings();
    }

    // //////////////////////// Trusted Origins /////////////////////////////////////////////////

    public Collection<NamedIdObject<Long>> getTrustedOrigins() {
        log.debug("getTrustedOrigins()");
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            Collection<TrustedOriginLocal> origins = LocalHomes.getTrustedOriginHome(false).findByDomainId(domainId);
            return NamedIdObjectFactory.create(origins, o -> o.getId(), o -> o.getOrigin()) ;
        } catch (FinderException e) {
            log.error("can't load trsuted origins for domain " + domainId, e);
            return new HashSet<NamedIdObject<Long>>();
        }
    }

    /**
     * Removes, updates, creates trusted origins passed as parameters
     *
     * @param author user that made the change
     * @param removed origins to remove
     * @param created new origins to create
     * @param updated existing origins with new URLs
     * @throws TrustedOriginNotFoundException if in updated set, ids are not found in DB
     * @throws TrustedOriginDuplicateException if trusted origin duplication happened
     * @throws NetUtils.InvalidURLException if URL is of wrong format
     */
    public void updateTrustedOrigins(UserMainLocal author,
                                     Set<Long> removed,
                                     Set<String> created,
                                     Collection<? extends NamedIdObject<Long>> updated)
            throws TrustedOriginNotFoundException, TrustedOriginDuplicateException, NetUtils.InvalidURLException {
        log.debug("updateTrustedOrigins()");
        // try to modify DB
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            TransactionChangesCollector changesCollector =
                    new TransactionChangesCollector(author, Application.VCC_ADMIN, Action.TRUSTEDORIGIN_MODIFY, null);
            // removed origins
            TrustedOriginLocalHome home = LocalHomes.getTrustedOriginHome(true);
            // Removals run first, so an updated or created URL equal to a removed origin passes
            // the uniqueness check in the same call.
            for(Long originId : removed) {
                TrustedOriginLocal local;
                try {
                    local = home.findByIdDomainId(originId, ccs.getDomainId());
                } catch (FinderException e) {
                    // record do not exist - possible situation
                    continue;
                }
                ObjectRemovalLogger<TrustedOriginLocal> logger =
                        TrustedOriginBeanLoggerFactory.TRUSTEDORIGIN_REMOVAL_LOGGER_FACTORY.createLogger();
                // The snapshot is taken before remove() so the removal log still has the origin's
                // values.
                logger.doSnapshot(local);
                logger.fixChanges(null, changesCollector);
                try {
                    local.remove();
                } catch (RemoveException e) {
                    throw new RuntimeException("Unepxected error while Trusted Origin removal", e);
                }
            }

            // updated origins
            for(NamedIdObject<Long> item : updated) {
                // check before modification of bean to have minimal DB operations
                //check that it's valid URL
                NetUtils.checkURL(item.getName());

                ObjectUpdateLogger<TrustedOriginLocal> logger =
                        TrustedOriginBeanLoggerFactory.TRUSTEDORIGIN_UPDATE_LOGGER_FACTORY.createLogger();

                TrustedOriginLocal local;
                try {
                    local = home.findByIdDomainId(item.getId(), ccs.getDomainId());
                } catch (FinderException e) {
                    throw new TrustedOriginNotFoundException(item.getId(), e);
                }
                // Uniqueness is checked only when the URL actually changes; otherwise the origin
                // would find itself and be reported as a duplicate.
                if (!Objects.equals(local.getOrigin(), item.getName())) { //URL has been changed - check that it unique
                    checkTrustedOriginUniqueness(item.getName());
                }
                // Snapshot before setOrigin and fixChanges after it let the logger record the old
                // and new URL.
                logger.doSnapshot(local);
                local.setOrigin(item.getName());
                logger.fixChanges(local, changesCollector);
            }

            // new origins
            for(String origin : created) {
                // check before creation of bean to have minimal DB operations
                // check that it's valid URL
                NetUtils.checkURL(origin);
                    // check that there are no duplicates
                checkTrustedOriginUniqueness(origin);
                TrustedOriginLocal local;
                try {
                    local = home.create(origin, ccs.getDomainLocal());
                } catch (CreateException e) {
                    throw new RuntimeException("Unepxected error while Trusted Origin creation", e);
                }
                ObjectCreationLogger<TrustedOriginLocal> logger =
                        TrustedOriginBeanLoggerFactory.TRUSTEDORIGIN_CREATION_LOGGER_FACTORY.createLogger();
                // A null snapshot marks this as a creation, so the whole new bean is logged as
                // added.
                logger.doSnapshot(null);
                logger.fixChanges(local, changesCollector);
            }

            //DB modifications finished. Log the result.
            changesCollector.logChanges();
            tx.commit();
        }
    }

    /**
     * @param origin trusted origin URL
     * @throws TrustedOriginDuplicateException if this URL already persisted in DB
     */
    private void checkTrustedOriginUniqueness(String origin) throws TrustedOriginDuplicateException {
        try {
            LocalHomes.getTrustedOriginHome(true).findByOriginDomainId(origin, ccs.getDomainId());
            throw new TrustedOriginDuplicateException(origin);
        } catch (FinderException e) {
            // not found - the origin is unique
        }
    }

    // //////////////////////// Domain Settings /////////////////////////////////////////////////

    public synchronized DomainConfig getDomainConfig() {
        return domainConfig;
    }

    public synchronized void setDomainConfig(DomainConfig domainConfig) {
        this.domainConfig = domainConfig;
    }

    public String getDomainSettings() {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getDomainSettings");
        }
        return domainSettings;
    }

    /**
     * Saves the domain settings string and broadcasts only those derived settings that actually
     * changed.
     */
    public void setDomainSettings(String settings, Long userID) throws PhoenixDomainConfigException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to setDomainSettings to " + settings);
        }

        // Validation runs before the lock is taken and before anything is persisted, so a
        // PhoenixDomainConfigException leaves the stored and cached settings untouched.
        validateForPhoenixCompatibility(settings);

        // Every read of the old values, the write, the re-cache and all change broadcasts happen
        // under the DOMAIN_SETTINGS lock, so two concurrent saves cannot interleave and broadcast
        // a diff computed against the other's settings.
        Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
        try {
            // Old values must be captured before setSettings and cacheDomainSettings replace the
            // cached DomainConfig; reading them afterwards would compare the new config with
            // itself and suppress every notification.
            boolean oldReasonCodesEnabled = getDomainConfig().getReasonCodesEnabled();
            AgentMiscConfig oldAgentMiscConfig = getDomainConfig().getAgentMiscConfig();
            TimeZone oldTZ = getDomainConfig().getDefaultTimeZone();
            L360Settings oldL360Settings = getL360Settings();
            CallLoggingSettings oldCallLoggingSettings = getCallLoggingSettings();
            long oldDefCampaignForManualCalls = getDomainConfig().getDefCampaignForManualCalls();
            DomainConfig.AssociatingManualCallMode oldAssociatingManualCallMode = getDomainConfig().getAssociatingManualCallMode();
            boolean oldMaySelectNone = getDomainConfig().getMaySelectNone();

            // The settings are persisted first and then re-cached; the "new" values below are read
            // from the cached DomainConfig, so both steps must finish before any comparison.
            domainSettingsLocal.setSettings(settings);
            cacheDomainSettings(settings);

            boolean newReasonCodesEnabled = getDomainConfig().getReasonCodesEnabled();
            TimeZone newTZ = getDomainConfig().getDefaultTimeZone();

            if (oldReasonCodesEnabled != newReasonCodesEnabled) {
                this.userMessenger.reasonCodesEnabled(newReasonCodesEnabled);
            }

            AgentMiscConfig newAgentMiscConfig = getDomainConfig().getAgentMiscConfig();
            // equals on the old value means these objects need value equality; with identity
            // equality every save would broadcast even when nothing changed.
            if (!oldAgentMiscConfig.equals(newAgentMiscConfig)) {
                this.ccs.getAgentBroadcastMessenger().miscConfigChanged(newAgentMiscConfig);
            }

            // The time-zone change is published as an admin message, not pushed to sessions,
            // because users must log out and back in for it to apply.
            if (!oldTZ.equals(newTZ)) {
                PublishingService publisher = this.ccs.getPublishingService();
                publisher.publishMessage(new AdminMessage(
                        6,
                        "Default domain time-zone has been changed to " + '"'
                        + UIUtils.getTimeZoneString(newTZ)
                        + "\". To apply changes, please log out and log "
                        + "back into the application.",
                        AdministratorTopic.NotificationSource.TZ_CHANGE, userID));
            }

            L360Settings newl360Settings = getL360Settings();
            if (!oldL360Settings.equals(newl360Settings)) {
                ccs.getAgentBroadcastMessenger().l360SettingsChanged(newl360Settings);
            }

            CallLoggingSettings newCallLoggingSettings = getCallLoggingSettings();
            if (!oldCallLoggingSettings.equals(newCallLoggingSettings)) {
                ccs.getAgentBroadcastMessenger().callLoggingSettingsChanged(newCallLoggingSettings);
            }

            // notify agent sessions that manual call settings have been changed
            long newDefCampaignForManualCalls = getDomainConfig().getDefCampaignForManualCalls();
            DomainConfig.AssociatingManualCallMode newAssociatingManualCallMode =
                    getDomainConfig().getAssociatingManualCallMode();
            boolean newMaySelectNone = getDomainConfig().getMaySelectNone();

            // Manual-call settings are broadcast when the default campaign or the association mode
            // changes; a change of maySelectNone alone counts only while the new mode is
            // SELECT_MANUALLY.
            if ((oldDefCampaignForManualCalls != newDefCampaignForManualCalls)
                    || !ObjectUtils.equals(oldAssociatingManualCallMode, newAssociatingManualCallMode)
                    || ((newAssociatingManualCallMode == DomainConfig.AssociatingManualCallMode.SELECT_MANUALLY)
                            && (oldMaySelectNone != newMaySelectNone))) {
                ccs.getAgentBroadcastMessenger()
                        .manualCallSettingsChanged(newDefCampaignForManualCalls, newAssociatingManualCallMode, newMaySelectNone);
            }

            // Outbound call config and the campaign controller are refreshed on every save,
            // whether or not anything changed.
            ccs.getCallManager().setOutboundCallsConfig(outboundCallsConfig);
            ccs.getCampaignController().onDomainConfigChanged(getDomainConfig());
        } finally {
            lock.release();
        }
        if (log.isDebugEnabled()) {
            log.debug("Done setDomainSettings");
        }
    }

    /**
     * True only when the client app type overload is on and that type includes Java.
     */
    private static boolean hasJavaAgent(DomainConfig domainConfig) {
        return domainConfig.getClientAppTypeOverload() && domainConfig.getClientAppType().containsJava();
    }
}
