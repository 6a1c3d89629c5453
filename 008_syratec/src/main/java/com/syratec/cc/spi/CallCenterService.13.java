package com.syratec.cc.spi;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.conf.CCConfigurationManager;
import com.syratec.cc.conf.interfaces.CampaignDialingConfig;
import com.syratec.cc.conf.interfaces.IVRChannelConfig;
import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.rec.CCRecordingManager;
import com.syratec.cc.users.event.AccountChangedEvent;
import com.syratec.cc.users.event.UserChangedEvent;
import com.syratec.connectors.conf.Connectors;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.filerepl.jmx.FileReplicationService;
import com.syratec.inf.AccountUpdatedMessenger;
import com.syratec.inf.UserUpdatedMessenger;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.UserLocalHome;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.notification.PublishingService;
import com.syratec.inf.notification.messages.AdminMessage;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.messenger.admin.AdminBroadcastMessenger;
import com.syratec.messenger.freedom.agent.FreedomAgentMessenger;
import com.syratec.messenger.freedom.supervisor.FreedomSupervisorMessenger;
import com.syratec.nice.NiceLicenseManager;
import com.syratec.service.annotations.VccService;
import com.syratec.util.FlagsUtil;
import java.util.Collection;
import java.util.Set;
import java.util.function.Function;
import javax.ejb.ObjectNotFoundException;
import org.jboss.logging.Logger;

@VccService
@MBean(description = "Call Center Service, deployed per each customer domain.")
public class CallCenterService implements CallCenterServiceMBean, CallCenterConstants, DCComMessageListener  {

	private Logger log= null;	
	private DomainLocal domainLocal= null;
	private PartitionLocal partLocal= null;
	private ExtentsLocal extentsLocal= null;

	private volatile CallManagerImpl callManager = null;
    private final PublishingService publishingService;
    private final AdminBroadcastMessenger adminBroadcastMessenger;
    private final FreedomAgentMessenger freedomAgentMessenger;
    private final FreedomSupervisorMessenger freedomSupervisorMessenger;
	private volatile CCConfigurationManager configurationManager = null;
    private volatile CCRecordingManager recManager= null;
    private volatile NiceLicenseManager niceLicenseManager = null;

    static class UserUpdatedMessageHandler implements UserUpdatedMessenger {

        private CallCenterService ccs;
        private Function<Long, UserLocalHome> userHomeProvider;


        /**
         * Updates for other domains are ignored. The event carries the cached value from before
         * the update, which may be null if the user was not cached.
         */
        private void userUpdated(long userId, long domainId) {
            if (ccs.getDomainId() == domainId) {
                UserValue user = findUser(userId, domainId);
                UserValue beforeUpdate = updateUser(user);
                ccs.getEventBus().post(new UserChangedEvent(beforeUpdate, user));
            }
        }

        private UserValue findUser(long userId, long domainId) {
            try {
                // The service's partition id selects the user home. A missing user becomes an
                // unchecked exception, so the cache update and event are skipped.
                UserValue user = userHomeProvider.apply(ccs.getPartitionId()).findById(userId, domainId, true).getUserValue(false);
                ccs.getLogger().debug("userValue=" + user);
                return user;
            } catch (ObjectNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        private UserValue updateUser(UserValue user) {
            // The previous cached value is read before update replaces it; reversing these two
            // lines would make the event's before and after values the same.
            UserValue beforeUpdate = (UserValue) ccs.getObjectsManager().getCache().getUsers().findById(user.getId());
            ccs.getObjectsManager().update(ObjectType.USER, user);
            return beforeUpdate;
        }

    }

    /**
     * Takes account-level change callbacks and pushes them into this domain's call center state.
     * The guards fit one instance handling one batch of updates and never reset.
     */
    static class AccountUpdatedMessengerImpl implements AccountUpdatedMessenger {
        // Guards so that each kind of update is processed only once per messenger instance.
        private boolean niceLicensesChangeProcessed = false;
        /**
         * Each guard is set before its work runs, so an exception thrown midway still leaves the
         * guard set and the work is not retried by this instance.
         */
        private boolean sccFlagChangeProcessed = false;
        private boolean maxInboundLinesProcessed = false;
        private boolean maxOutboundLinesProcessed = false;
        private boolean tcpaModeOptionsProcessed = false;
        private boolean maxVivrSessionsProcessed = false;
        private boolean maxUwfSessionsProcessed = false;

        private boolean adminNotifiedAboutExtentsFlags = false;
        private boolean adminNotifiedAboutFeatureFlags = false;
        private boolean extentsFlagsUpdateHandled = false;
        private boolean tenantFeaturesUpdateHandled = false;

        private final CallCenterService ccs;
        private final Logger log;
        private final CallManagerImpl callManager;
        private final ExtentsLocal extentsLocal;
        private final CCRecordingManager recManager;
        private final CCConfigurationManager configurationManager;
        private final AdminBroadcastMessenger adminBroadcastMessenger;
        private final FreedomAgentMessenger freedomAgentMessenger;
        private final FreedomSupervisorMessenger freedomSupervisorMessenger;
        private final PartitionLocal partLocal;
        private final NiceLicenseManager niceLicenseManager;
        private final PublishingService publishingService;
        private final DomainLocal domainLocal;

        /**
         * All collaborators are read from the service once, here, so a manager the service sets
         * later is not seen through the final fields; the getConfigManager and getRecordingManager
         * helpers read through to the service on each call.
         */
        public AccountUpdatedMessengerImpl(CallCenterService ccs) {
            this.ccs = ccs;
            this.log = ccs.getLogger();
            this.callManager = ccs.getCallManager();
            this.extentsLocal = ccs.getExtentsLocal();
            this.recManager = ccs.getRecordingManager();
            this.configurationManager = ccs.getConfigManager();
            this.adminBroadcastMessenger = ccs.getAdminBroadcastMessenger();
            this.freedomAgentMessenger = ccs.getFreedomAgentMessenger();
            this.freedomSupervisorMessenger = ccs.getFreedomSupervisorMessenger();
            this.partLocal = ccs.getPartitionLocal();
            this.niceLicenseManager = ccs.getNiceLicenseManager();
            this.publishingService = ccs.getPublishingService();
            this.domainLocal = ccs.getDomainLocal();
        }

        long getExtentsFlags() {
            return extentsLocal.getFlags();
        }

        CCConfigurationManager getConfigManager() {
            return ccs.getConfigManager();
        }

        void reloadConfigEventsDataServicesPublisher() {
            ccs.reloadConfigEventsDataServicesPublisher();
        }

        void reloadCDRDataServicesPublisher() {
            ccs.reloadCDRDataServicesPublisher();
        }

        void reloadAgentStateDataServicesPublisher() {
            ccs.reloadAgentStateDataServicesPublisher();
        }

        void publishNiceLicenseLimitsChange() {
            ccs.publishNiceLicenseLimitsChange();
        }

        void checkSoCoCareTriggers() {
            ccs.checkSoCoCareTriggers();
        }

        DomainSettingsLocal getDomainSettingsLocal() {
            return ccs.getDomainSettingsLocal();
        }

        FreedomAgentMessenger getFreedomAgentMessenger() {
            return ccs.getFreedomAgentMessenger();
        }

        Connectors getConnectors() {
            return ccs.getConnectors();
        }

        CCRecordingManager getRecordingManager() {
            return ccs.getRecordingManager();
        }

        FileReplicationService getFileReplicationService() {
            return ccs.getFileReplicationService();
        }

        void setMaxUniversalWfSessions(int val) {
            ccs.setMaxUniversalWfSessions(val);
        }

        void setMaxOutboundLines(int val) {
            ccs.setMaxOutboundLines(val);
        }

        void setMaxInboundLines(int val) {
            ccs.setMaxInboundLines(val);
        }

        void setMaxVivrSessions(int val) {
            ccs.setMaxVivrSessions(val);
        }

        void setMaxConference(int num) {
            ccs.setMaxConference(num);
        }

        void checkSolrTriggers() {
            ccs.checkSolrTriggers();
        }

        void executeTask(Runnable task) {
            ccs.executeTask(task);
        }

        @Override
        public void accountChanged() {
            log.debug("AccountUpdatedMessengerImpl.accountChanged()");
            recManager.onDomainUpdated(extentsLocal);
            // Both managers are captured when the instance is built and may be null then, so call
            // settings are skipped for the life of this instance in that case; recording and
            // publisher reloads below still run.
            if (callManager != null && configurationManager != null) {
                // Update the extended conference allowed setting in
                // configurationManager and then the call settings in callManager.
                configurationManager.setExtendedConferenceAllowed(
                        FlagsUtil.isSet(getExtentsFlags(), 3));

                callManager.setOutboundCallsConfig(configurationManager.getOutboundCallsConfig());
                // Extents flag bit 4 selects stereo recording.
                callManager.setStereoRecording(FlagsUtil.isSet(getExtentsFlags(), 4));
                callManager.updateTtsAsrLicenses();
            }
            reloadConfigEventsDataServicesPublisher();
            reloadCDRDataServicesPublisher();
            reloadAgentStateDataServicesPublisher();

            // The event is posted last, so subscribers see the config, recording and publisher
            // state that is already updated.
            ccs.getEventBus().post(new AccountChangedEvent(ccs.getDomainId()));
        }

        @Override
        public void webAnalyticsAgentsChanged() {
            log.debug("AccountUpdatedMessengerImpl.webAnalyticsAgentsChanged()");

            int count = partLocal.getAccount().getExtents().getNumWebAnalyticsAgents();
            // A count above zero turns on web analytics for admins and config, and agents receive
            // the exact count.
            adminBroadcastMessenger.webAnalyticsAgentsChanged(count > 0);
            freedomAgentMessenger.webAnalyticsAgentsChanged(count);
            configurationManager.setWebAnalytics(count > 0);
        }

        @Override
        public void videoAgentsChanged() {
            log.debug("AccountUpdatedMessengerImpl.videoAgentsChanged()");

            int count = partLocal.getAccount().getExtents().getNumVideoAgents();
            // A count above zero is what admins see as video enabled, and agents receive the exact
            // count.
            adminBroadcastMessenger.videoAgentsChanged(count > 0);
            freedomAgentMessenger.videoAgentsChanged(count);
            getConfigManager().updateVideoAgentsAllowed();
        }

        @Override
        public void niceNamedAgentLicensesChanged() {
            log.debug("AccountUpdatedMessengerImpl.niceNamedAgentLicensesChanged()");
            niceLicensesChanged();
        }

        @Override
        public void niceScreenRecordingLicensesChanged() {
            log.debug("AccountUpdatedMessengerImpl.niceScreenRecordingLicensesChanged()");
            niceLicensesChanged();
        }

        @Override
        public void niceIexLicensesChanged() {
            log.debug("AccountUpdatedMessengerImpl.niceIexLicensesChanged()");
            niceLicensesChanged();
        }

        private void niceLicensesChanged() {
            // All three NICE license callbacks share this guard, so after any one of them runs,
            // the other two do nothing on this instance; the manager always receives all three
            // counts together.
            if (!niceLicensesChangeProcessed) {
                niceLicensesChangeProcessed = true;

                niceLicenseManager.accountUpdated(
                        extentsLocal.getId(),
                        extentsLocal.getNiceNamedAgentLicenses(),
                        extentsLocal.getNiceScreenRecordingLicenses(),
                        extentsLocal.getNiceIexLicenses()
                );

                publishNiceLicenseLimitsChange();
            }
        }

        @Override
        public void sentimentFeedbackFlagChanged() {
            log.debug("AccountUpdatedMessengerImpl.sentimentFeedbackFlagChanged()");
            onExtentsFlagsUpdate();
        }

        @Override
        public void sccChatFlagChanged() {
            log.debug("AccountUpdatedMessengerImpl.sccChatFlagChanged()");
            sccFlagChanged();
        }


        @Override
        public void sccEmailFlagChanged() {
            log.debug("AccountUpdatedMessengerImpl.sccEmailFlagChanged()");
            sccFlagChanged();
        }

        @Override
        public void sccEmailDownloadFlagChanged() {
            log.debug("AccountUpdatedMessengerImpl.sccEmailDownloadFlagChanged()");
            notifyAdminAboutExtentsFlags(getExtentsFlags());
        }

        @Override
        public void externalRoutingFlagChanged() {
            log.debug("AccountUpdatedMessengerImpl.externalRoutingFlagChanged()");
            checkSoCoCareTriggers();

            getConfigManager().refreshTenantFeature(TenantFeature.EXTERNAL_ROUTING);
            // The tenant feature is refreshed first so that the check reads the new value; agents
            // get true only when the feature is on and the Salesforce gateway setting is enabled.
            getFreedomAgentMessenger().externalRoutingOptionChanged(
                    getConfigManager().hasTenantFeature(TenantFeature.EXTERNAL_ROUTING)
                            && getDomainSettingsLocal().getSalesforceGatewaySettings().isEnabled());

            onTenantFeaturesUpdate();
        }

        @Override
        public void sccSocialFlagChanged() {
            log.debug("AccountUpdatedMessengerImpl.sccSocialFlagChanged()");
            sccFlagChanged();
        }

        private void sccFlagChanged() {
            // Chat, email and social flag changes share this guard, so the triggers, the IVR
            // update and the supervisor notice run at most once per instance.
            if (!sccFlagChangeProcessed) {
                sccFlagChangeProcessed = true;
                checkSoCoCareTriggers();
                onExtentsFlagsUpdate();
                freedomSupervisorMessenger.sccFlagChanged();
            }
        }

        private void notifyAdminAboutExtentsFlags(long extentsFlags) {
            // The extents-flags admin message goes out at most once per instance, carrying
            // whatever flags the first caller passed; later callers, such as campaignModesChanged
            // after a flag change, publish nothing more.
            if (!adminNotifiedAboutExtentsFlags) {
                adminNotifiedAboutExtentsFlags = true;
                publishingService.publishMessage(AdminMessage.createExtentsFlagsUpdated(extentsFlags));
            }
        }

        private void onExtentsFlagsUpdate() {
            // This path rebuilds the IVR channel config from fresh extents flags but keeps the
            // tenant features already in the current config; onTenantFeaturesUpdate does the
            // reverse.
            if (!extentsFlagsUpdateHandled) {
                long newExtentsFlags = getExtentsFlags();
                IVRChannelConfig currConfig = getConfigManager().getIvrChannelConfig();
                IVRChannelConfig newConfig = IVRChannelConfig.create(newExtentsFlags, currConfig.getTenantFeatures());

                getConfigManager().setIvrChannelConfig(newConfig);
                notifyAdminAboutExtentsFlags(newExtentsFlags);

                // This guard is set only after the new IVR config and the admin notice have gone
                // out, so if either step throws, a later flag callback on this instance tries
                // again.
                extentsFlagsUpdateHandled = true;
            }
        }

        private void onTenantFeaturesUpdate() {
            // This path keeps the extents flags from the current IVR config and takes the tenant
            // features from the configuration manager, so refreshTenantFeature must run before
            // this call for the change to be seen.
            if (!tenantFeaturesUpdateHandled) {
                Set<TenantFeature> newTenantFeatures = getConfigManager().getTenantFeatures();
                IVRChannelConfig currConfig = getConfigManager().getIvrChannelConfig();
                IVRChannelConfig newConfig = IVRChannelConfig.create(currConfig.getExtentsFlags(), newTenantFeatures);

                getConfigManager().setIvrChannelConfig(newConfig);
                notifyAdminAboutFeatureFlags(newTenantFeatures);

                // As with the extents path, the guard is set only after success; both paths can
                // run on one instance, and each applies its own half of the config.
                tenantFeaturesUpdateHandled = true;
            }
        }

        private void notifyAdminAboutFeatureFlags(Collection<TenantFeature> tenantFeatures) {
            // This guard is set after publishing, unlike the extents variant, so a failed publish
            // lets the next call retry.
            if (!adminNotifiedAboutFeatureFlags) {
                publishingService.publishMessage(AdminMessage.tenantFeaturesUpdated(tenantFeatures));
                adminNotifiedAboutFeatureFlags = true;
            }
        }

        @Override
        public void freedomFlagChanged() {
            log.debug("AccountUpdatedMessengerImpl.freedomFlagChanged()");
            checkSolrTriggers();
        }

        @Override
        public void nameUpdated() {
            log.debug("AccountUpdatedMessengerImpl.nameUpdated() attempt to change partitionName");
            // The partition name is set on the service's executor and not on the callback thread,
            // so getPartitionName may still return the old name right after this returns.
            executeTask(() -> {
                ccs.setPartitionName(partLocal.getName());
                log.debug("AccountUpdatedMessengerImpl.nameUpdated() partitionName updated" +
                        " partitionName=" + ccs.getPartitionName());
            });
        }

        @Override
        public void campaignModesChanged() {
            log.debug("AccountUpdatedMessengerImpl.campaignModesChanged()");
            long extentsFlags = getExtentsFlags();
            getConfigManager().setCampaignDialingConfig(new CampaignDialingConfig(extentsFlags));
            notifyAdminAboutExtentsFlags(extentsFlags);
        }

        @Override
        public void recordCallsInG711Changed() {
            log.debug("AccountUpdatedMessengerImpl.recordCallsInG711Changed()");
            if (callManager != null) {
                // Extents flag bit 26 selects recording in G.711; nothing is applied when no call
                // manager was captured.
                boolean recordInG711 = FlagsUtil.isSet(extentsLocal.getFlags(), 26);
                callManager.setRecordInG711(recordInG711);
            }
        }

        @Override
        public void maxConferenceChanged() {
            log.debug("AccountUpdatedMessengerImpl.maxConferenceChanged()");
            setMaxConference(extentsLocal.getMaxConference());
        }

        @Override
        public void inboundLinesChanged() {
            log.debug("AccountUpdatedMessengerImpl.inboundLinesChanged()");
            maxInboundLinesChanged();
        }

        @Override
        public void outboundLinesChanged() {
            log.debug("AccountUpdatedMessengerImpl.outboundLinesChanged()");
            maxOutboundLinesChanged();
        }

        @Override
        public void additionalInboundLinesChanged() {
            log.debug("AccountUpdatedMessengerImpl.additionalInboundLinesChanged()");
            maxInboundLinesChanged();
        }

        private void maxInboundLinesChanged() {
            if (!maxInboundLinesProcessed) {
                maxInboundLinesProcessed = true;
                // The limit is the base plus additional inbound lines; for example, 20 base and 5
                // additional give 25. The inbound and additional-inbound callbacks share one
                // guard, so only the first of them recomputes the limit.
                int newMaxInboundLines = extentsLocal.getNumInboundLines() + extentsLocal.getAdditionalInboundLines();
                setMaxInboundLines(newMaxInboundLines);
            }
        }

        @Override
        public void additionalOutboundLinesChanged() {
            log.debug("AccountUpdatedMessengerImpl.additionalOutboundLinesChanged()");
            maxOutboundLinesChanged();
        }

        @Override
        public void numMaxVivrSessionsChanged() {
            log.debug("AccountUpdatedMessengerImpl.numMaxVivrSessionsChanged()");
            if (!maxVivrSessionsProcessed) {
                maxVivrSessionsProcessed = true;
                setMaxVivrSessions(extentsLocal.getMaxVivrSessions());
            }
        }

        @Override
        public void numMaxUwfSessionsChanged() {
            log.debug("AccountUpdatedMessengerImpl.numMaxUwfSessionsChanged()");
            if (!maxUwfSessionsProcessed) {
                maxUwfSessionsProcessed = true;
                setMaxUniversalWfSessions(extentsLocal.getMaxUniversalWfSessions());
            }
        }

        @Override
        public void vccVisualFlagChanged() {
            log.debug("AccountUpdatedMessengerImpl.vccVisualFlagChanged()");
            onExtentsFlagsUpdate();
        }

        @Override
        public void efwThirdPartyFlagChanged() {
            log.debug("AccountUpdatedMessengerImpl.efwThirdPartyFlagChanged()");
            onExtentsFlagsUpdate();
        }

        private void maxOutboundLinesChanged() {
            if (!maxOutboundLinesProcessed) {
                maxOutboundLinesProcessed = true;
                // The limit is the base plus additional outbound lines; for example, 30 base and
                // 10 additional give 40. It shares one guard across both outbound callbacks.
                int newMaxOutboundLines =
                        extentsLocal.getNumOutboundLines() + extentsLocal.getAdditionalOutboundLines();
                setMaxOutboundLines(newMaxOutboundLines);
            }
        }

        @Override
        public void tcpaChanged() {
            log.debug("AccountUpdatedMessengerImpl.tcpaChanged()");
            tcpaModeOptionsChanged();
        }

        @Override
        public void tcpaClickToCallChanged() {
            log.debug("AccountUpdatedMessengerImpl.tcpaClickToCallChanged()");
            tcpaModeOptionsChanged();
        }

        @Override
        public void tcpaCutAndPasteChanged() {
            log.debug("AccountUpdatedMessengerImpl.tcpaCutAndPasteChanged()");
            tcpaModeOptionsChanged();
        }

        private void tcpaModeOptionsChanged() {
            if (!tcpaModeOptionsProcessed) {
                tcpaModeOptionsProcessed = true;
                freedomAgentMessenger.tcpaModeOptionsChanged();
            }
        }

        @Override
        public void verintFlagChanged() {
            notifyAdminAboutExtentsFlags(getExtentsFlags());
            onTenantFeaturesUpdate();
        }

        @Override
        public void contactCenterAIFlagChanged() {
            log.debug("AccountUpdatedMessengerImpl.contactCenterAIFlagChanged()");
            getConfigManager().refreshTenantFeature(TenantFeature.CONTACT_CENTER_AI);
            onTenantFeaturesUpdate();
        }

        @Override
        public void enhancedRecordingsExportChanged() {
            log.debug("AccountUpdatedMessengerImpl.enhancedRecordingsExportChanged()");
            getConfigManager().refreshTenantFeature(TenantFeature.ENHANCED_RECORDINGS_EXPORT);
            // The feature must be refreshed before the export rules are synced so that the sync
            // sees the new state.
            getRecordingManager().getFileExportRuleManager().sync();
            onTenantFeaturesUpdate();
        }

        @Override
        public void plusSupervisorsChanged() {
            log.debug("AccountUpdatedMessengerImpl.plusSupervisorsChanged()");
            int count = partLocal.getAccount().getExtents().getNumSupervisorsPlus();
            adminBroadcastMessenger.plusSupervisorsChanged(count > 0);
        }

        @Override
        public void thirdPartyContinueRecordingChanged() {
            log.debug("AccountUpdatedMessengerImpl.thirdPartyContinueRecordingChanged()");
            getConfigManager().refreshTenantFeature(TenantFeature.THIRD_PARTY_CONTINUE_RECORDING);
            onTenantFeaturesUpdate();
        }

        @Override
        public void keepRecordingsInRegionChanged() {
            getConfigManager().refreshTenantFeature(TenantFeature.KEEP_RECORDINGS_IN_REGION);
            // Replication for this domain is told about the change before the IVR config and admin
            // notice are updated.
            getFileReplicationService().getReplicationSession(domainLocal).keepRecordingsInRegionChanged();
            onTenantFeaturesUpdate();
        }

        @Override
        public void advancedConnectorsChanged() {
            log.info("AccountUpdatedMessengerImpl.advancedConnectorsChanged()");
            getConfigManager().refreshTenantFeature(TenantFeature.ADVANCED_CONNECTORS);
            onTenantFeaturesUpdate();
            // Advanced connectors status is sent to admins as 1 when enabled and 0 when not, under
            // message code 11.
            publishingService.publishMessage(new AdminMessage(
                    11,
                    getConnectors().getAdvancedConnectorsFeatureStatus() ? 1 : 0)
            );
        }

        @Override
        public void smsAgentsChanged() {
            log.info("AccountUpdatedMessengerImpl.smsAgentsChanged()");
            int count = partLocal.getAccount().getExtents().getNumSMSAgents();
            adminBroadcastMessenger.smsAgentsChanged(count > 0);
        }

    }

}
