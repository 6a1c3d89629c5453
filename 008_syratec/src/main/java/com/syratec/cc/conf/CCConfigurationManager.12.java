package com.syratec.cc.conf;
import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.audit.event.logger.Five9AccessSettingsChange;
import com.syratec.audit.event.logger.Source;
import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.cc.conf.interfaces.ACDTaskSelectionModeListener;
import com.syratec.cc.conf.util.DomainLocationType;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.ACDTaskSelectionMode;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CampaignAttributes;
import com.syratec.cc.interfaces.DomainColdTransferSettings;
import com.syratec.cc.interfaces.DomainExtensionsSettings;
import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.interfaces.ExtensionIncorrectFormatException;
import com.syratec.cc.interfaces.ExtensionIncorrectRangeException;
import com.syratec.cc.interfaces.ExtensionLengthTooLargeException;
import com.syratec.cc.interfaces.ExtensionLengthTooSmallException;
import com.syratec.cc.interfaces.ExtensionsOutOfRangeException;
import com.syratec.cc.interfaces.Five9AccessIncorrectSettingsException;
import com.syratec.cc.interfaces.Five9AccessSettings;
import com.syratec.cc.interfaces.InvalidSalesforceGatewaySettings;
import com.syratec.cc.interfaces.IvrConfigurationEnv;
import com.syratec.cc.interfaces.LocaleUtil;
import com.syratec.cc.interfaces.LocaleValue;
import com.syratec.cc.interfaces.ObjectInUseException;
import com.syratec.cc.interfaces.OutboundCampaignPrioritizationSettings;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.SalesforceGatewaySettings;
import com.syratec.cc.interfaces.TransferTimeoutOutOfRangeException;
import com.syratec.cc.interfaces.UnifiedCommunicationSettings;
import com.syratec.cc.interfaces.WebAnalyticsSettings;
import com.syratec.cc.jms.AdministratorTopic;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.freedom.FreedomState;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.dbtablewasher.CleanupListener;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.ClusterLocal;
import com.syratec.inf.interfaces.ClusterLocalHome;
import com.syratec.inf.interfaces.ClusterRole;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.VccConfig;
import com.syratec.inf.notification.messages.AdminMessage;
import com.syratec.inf.notification.messages.SupervisorInfoMessage;
import com.syratec.ivr.modules.httpclient.api.factory.ProvidedAsyncHttpClientOptions;
import com.syratec.util.FlagsUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.naming.NamingException;

import net.jcip.annotations.GuardedBy;
import org.jboss.logging.Logger;

public class CCConfigurationManager implements CleanupListener, IvrConfigurationEnv {
	private final CallCenterService ccs;
	private final Logger log;
	private Long partitionId;
	private final Long domainId;
	private final DomainLocal domainLocal;
	private final DomainSettingsLocal domainSettingsLocal;
	private boolean ivrRecognitionEnabled;
	private CachedValue<Boolean> videoAgentsAllowed;
	private CachedValue<Boolean> clearViewDashboardAllowed;
	private volatile boolean isExtendedConferenceAllowed;

	private final Object acdTaskSelectionModeSyncObj = new Object();

	@GuardedBy("acdTaskSelectionModeSyncObj")
	private final Collection<ACDTaskSelectionModeListener> acdTaskSelectionModeListeners;

	@GuardedBy("acdTaskSelectionModeSyncObj")
	private ACDTaskSelectionMode cachedACDTaskSelectionMode;

	private DomainLocationType domainLocationType;
	private boolean isUtf8Allowed;

	private volatile WebAnalyticsSettings webAnalyticsSettings;

	private volatile boolean webAnalytics;

	private final CachedValue<String> f9NlpServiceUrl;
	private final CachedValue<String> f9RuleEngineServiceUrl;

	private volatile DomainColdTransferSettings coldTransferSettings;

	private final EnumFeatureStore<ProvidedAsyncHttpClientOptions.Option, String> httpClientOptionStore;
	/**
	 * One shared config instance is returned by every call to getAsyncHttpClientConfig.
	 */
	private final VccConfig asyncHttpClientConfig = new VccConfig(false, "com.syratec.ivr.httpclient");

	public ACDTaskSelectionMode getACDTaskSelectionMode() {
		synchronized (acdTaskSelectionModeSyncObj) {
			// The mode is read from the settings bean only once and then served from memory;
			// setACDTaskSelectionMode keeps this copy current.
			if (cachedACDTaskSelectionMode == null) {
				try {
					cachedACDTaskSelectionMode = domainSettingsLocal.getACDTaskSelectionMode();
				} catch (Exception e) {
					// Any failure while reading falls back to the mode for value 0 and caches it.
					// Later calls return that fallback and do not read again until a setter
					// replaces it.
					cachedACDTaskSelectionMode = ACDTaskSelectionMode.fromInt(0);
				}
			}

			return cachedACDTaskSelectionMode;
		}
	}

	public void setACDTaskSelectionMode(ACDTaskSelectionMode acdTaskSelectionMode) {
		log.debug("setACDTaskSelectionMode(): " + acdTaskSelectionMode);
		Collection<ACDTaskSelectionModeListener> listeners = new ArrayList<>();
		// The domain-settings lock is taken before the monitor, so the monitor is always nested
		// inside it; taking them in the other order elsewhere risks a deadlock with this path.
		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
		try {
			synchronized (acdTaskSelectionModeSyncObj) {
				domainSettingsLocal.setACDTaskSelectionMode(acdTaskSelectionMode);
				cachedACDTaskSelectionMode = acdTaskSelectionMode;
				// Listeners are copied while the monitor is held so that they can be notified
				// after both locks are released; a listener that calls back into this manager
				// cannot then block on the monitor.
				listeners.addAll(acdTaskSelectionModeListeners);
			}
		} finally {
			lock.release();
		}

		// Notification runs outside every lock, so a listener added or removed during the loop is
		// not seen in this round. Each listener receives the new mode even if a later call has
		// already replaced it.
		for (ACDTaskSelectionModeListener listener : listeners) {
			listener.onModeChanged(acdTaskSelectionMode);
		}
	}

	public ACDTaskSelectionMode addACDTaskSelectionModeListener(ACDTaskSelectionModeListener listener) {
		synchronized (acdTaskSelectionModeSyncObj) {
			// Registering and reading the mode under one monitor means no mode change can slip in
			// between; the listener either gets the new mode back here or is notified of it later.
			acdTaskSelectionModeListeners.add(listener);
			// Synchronous call to return current mode.
			return getACDTaskSelectionMode();
		}
	}

	public void removeACDTaskSelectionModeListener(ACDTaskSelectionModeListener listener) {
		synchronized (acdTaskSelectionModeSyncObj) {
			acdTaskSelectionModeListeners.remove(listener);
		}
	}

	public OutboundCampaignPrioritizationSettings getOutboundCampaignPrioritizationSettings() {
		OutboundCampaignPrioritizationSettings settings = domainSettingsLocal.getOutboundCampaignPrioritization();
		log.debug("getOutboundCampaignPrioritizationSettings:" + settings);
		return settings;
	}

	public void setOutboundCampaignPrioritizationSettings(OutboundCampaignPrioritizationSettings settings,
	                                                      boolean changedByWorkflowRule) {
		log.debug("setOutboundCampaignPrioritizationSettings(): " + settings + "changedByWorkflowRule=" + changedByWorkflowRule);
		// The settings are stored, the campaign controller is updated and both UI messages are
		// published while the domain-settings lock is held, so no other settings write can fall
		// between them. A failure in any step skips the steps after it, but the lock is still
		// released.
		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
		try {
			domainSettingsLocal.setOutboundCampaignPrioritization(settings);
			log.debug("Notifying CampaignController");
			ccs.getCampaignController().updateCampaignsPrioritizationSettings(settings);
			log.debug("Notifying UI");
			ccs.getPublishingService().publishMessage(new AdminMessage(settings.getPriorityEnabled(), settings.getRatioEnabled(),
					changedByWorkflowRule ? AdministratorTopic.NotificationSource.WORKFLOW_RULE : AdministratorTopic.NotificationSource.RMI_CALL));
			ccs.getPublishingService().publishMessage(new SupervisorInfoMessage(settings.getPriorityEnabled(), settings.getRatioEnabled()));
			log.debug("Notified UI");
		} finally {
			lock.release();
		}
	}

	@Override
	public Long getLocaleId() {
		return domainSettingsLocal.getLocaleId();
	}

	public void setLocaleId(Long localeId) {
		log.debug("setLocaleId(): " + localeId);
		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
		try {
			domainSettingsLocal.setLocaleId(localeId);
			// Agents are told about the new default language while the lock is still held, so
			// their notice follows the stored value in the same order as the writes.
			ccs.getAgentBroadcastMessenger().defaultDomainLangChanged(localeId);
		} finally {
			lock.release();
		}
	}

	@Override
	public Set<LocaleValue> getDomainLocales() {
		// A new set is built on each call, so changing it does not affect the stored locales.
		return new HashSet<>(LocaleUtil.getLocalHome(partitionId).findByDomainId(domainId));
	}

	public UnifiedCommunicationSettings getUnifiedCommunicationSettings() {
		return domainSettingsLocal.getUnifiedCommunicationSettings();
	}

	public void setUnifiedCommunicationSettings(UnifiedCommunicationSettings settings) {
		log.debug("setUnifiedCommunicationSettings(): " + settings);
		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
		try {
			domainSettingsLocal.setUnifiedCommunicationSettings(settings);
		} finally {
			lock.release();
		}
	}

	public DomainLocationType getDomainLocationType() {
		return domainLocationType;
	}

	@Override
	public boolean isWebAnalytics() {
		return webAnalytics;
	}

	public void setWebAnalytics(boolean webAnalytics) {
		this.webAnalytics = webAnalytics;
	}

	@Override
	public WebAnalyticsSettings getWebAnalyticsSettings() {
		return webAnalyticsSettings;
	}

	public void setWebAnalyticsSettings(WebAnalyticsSettings settings) {
		log.debug("setWebAnalyticsSettings(): " + settings);
		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
		try {
			domainSettingsLocal.setWebAnalyticsSettings(settings);
			webAnalyticsSettings = settings;
		} finally {
			lock.release();
		}
	}

	@Override
	public boolean isIvrRecognitionEnabled() {
		return ivrRecognitionEnabled;
	}

	public boolean isVideoAgentsAllowed() {
		return videoAgentsAllowed.get();
	}

	public void updateVideoAgentsAllowed() {
		videoAgentsAllowed.refresh();
	}

	public boolean isUnicodeAllowed() {
		return isUtf8Allowed;
	}

	@Override
	public int getMaxExtensionLen() {
		return domainSettingsLocal.getMaxExtLen();
	}

	public DomainExtensionsSettings getExtensionsRange() {
		return domainSettingsLocal.getExtensionsRange();
	}

	public void setExtensionsRange(DomainExtensionsSettings newExtensionsRangeSettings)
			throws ExtensionLengthTooSmallException,
			ExtensionLengthTooLargeException,
			ExtensionIncorrectFormatException,
			ExtensionsOutOfRangeException,
			ExtensionIncorrectRangeException {
		log.debug("setExtensionsRange(): " + newExtensionsRangeSettings);
		ccs.updateExtensionsRange(newExtensionsRangeSettings);
	}

	public DomainColdTransferSettings getColdTransferSettings() {
		return coldTransferSettings;
	}

	public void setColdTransferSettings(DomainColdTransferSettings settings) throws TransferTimeoutOutOfRangeException {
		log.debug("setColdTransferSettings(): " + settings);

		// Null is ignored without error, and nothing is stored, cached or broadcast.
		if (settings == null) {
			return;
		}
		// Validation runs before the lock is taken, so settings out of range throw without
		// touching the store or the cached copy.
		settings.validate();

		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
		try {
			domainSettingsLocal.setColdTransferSettings(settings);
			coldTransferSettings = settings;
		} finally {
			lock.release();
		}

		// Agents are told only after the lock is released and after the new settings are cached,
		// so a getColdTransferSettings call made in response already sees them.
		ccs.getFreedomAgentMessenger().coldTransferSettingsUpdated();
	}

	/**
	 * Returns an empty string when no enabled cluster of the role exists or when any lookup fails.
	 * Callers must treat "" as "no URL", because the error is only logged.
	 */
	private String readF9ServiceUrl(ClusterRole clusterRole) {
		String url = "";
		ClusterLocalHome clusterLH = LocalHomes.getClusterHome(false);
		try {
			final long farmId = getFarmId();
			log.debug("Start reading URL of " + clusterRole);
			Collection<ClusterLocal> col = clusterLH.findByFarmClusterRoleClusterState(farmId, clusterRole.getId(),
					FreedomState.ENABLED.getDbValue());
			// Only the first enabled cluster is used
			for (ClusterLocal cluster : col) {
				String schema = "http";
				url = schema + "://" + cluster.getVirtualHost() + ":" + cluster.getPort();
				break;
			}
		} catch (Exception e) {
			log.error("Exception occured, readF9ServiceUrl: ", e);
		}
		log.debug("URL of " + clusterRole + " : " + url);
		return url;
	}

	private long getFarmId() throws CreateException, FinderException, NamingException {
		// A host that is the backup for this domain reads from the backup text farm; every other
		// host reads from the primary one.
		boolean primary = !ccs.getHAStatusBean().isHostBackupForDomain(domainLocal, EJBUtils.getThisDomainHost(false));
		return primary ? domainLocal.getPdcTextFarm().getId() : domainLocal.getBdcTextFarm().getId();
	}

	@Override
	public String getF9NlpServiceUrl() {
		return f9NlpServiceUrl.get();
	}

	@Override
	public String getF9RuleEngineServiceUrl() {
		return f9RuleEngineServiceUrl.get();
	}

	public boolean isClearViewDashboardAllowed() {
		return clearViewDashboardAllowed.get();
	}

	public String getVisualizationUrl() {
		return domainSettingsLocal.getVisualizationUrl();
	}

	public void setVisualizationUrl(String visualizationUrl) {
		log.debug("setVisualizationUrl(): " + visualizationUrl);
		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
		try {
			domainSettingsLocal.setVisualizationUrl(visualizationUrl);
		} finally {
			lock.release();
		}
	}

	public void checkIsAuthProfileInUseByDomainConfig(AuthProfileValue authProfile) throws ObjectInUseException {
		// Only a profile whose id matches the gateway settings matters; when the ids differ this
		// method does nothing.
		if (Objects.equals(getSalesforceGatewaySettings().getAuthProfileId(), authProfile.getId())) {
			// With external routing the profile stays in use and removal is refused. Without it
			// the gateway settings are reset to the null instance, which frees the profile.
			if (hasTenantFeature(TenantFeature.EXTERNAL_ROUTING)) {
				throw new ObjectInUseException("Auth Profile is used by domain settings.", Collections.emptyList());
			} else {
				try {
					// This reset runs without the domain-settings lock, unlike
					// setSalesforceGatewaySettings.
					persistSalesforceGatewaySettings(SalesforceGatewaySettings.NULL_INSTANCE);
					log.info("checkIsAuthProfileInUseByDomainConfig: SfGw settings cleaned");
				} catch (InvalidSalesforceGatewaySettings e) {
					// If the null instance fails validation, the settings stay as they were and
					// the check still passes.
					log.info("checkIsAuthProfileInUseByDomainConfig: unable to clean SfGw settings");
				}
			}
		}
	}

	public SalesforceGatewaySettings getSalesforceGatewaySettings() {
		return domainSettingsLocal.getSalesforceGatewaySettings();
	}

	private void persistSalesforceGatewaySettings(SalesforceGatewaySettings settings) throws InvalidSalesforceGatewaySettings {
		// Invalid settings are rejected before anything is written, so the stored value never
		// holds settings that failed isCorrect.
		if (!settings.isCorrect()) {
			throw new InvalidSalesforceGatewaySettings("Invalid Salesforce Gateway settings specified.");
		}
		domainSettingsLocal.setSalesforceGatewaySettings(settings);
	}

	public void setSalesforceGatewaySettings(SalesforceGatewaySettings settings) throws InvalidSalesforceGatewaySettings {
		log.debug("setSalesforceGatewaySettings(): " + settings);
		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DOMAIN_SETTINGS, 14);
		try {
			persistSalesforceGatewaySettings(settings);
		} finally {
			lock.release();
		}
		// The flag is computed from the value just stored, after the lock is released. It is true
		// only when the tenant has external routing and the gateway is enabled.
		ccs.getFreedomAgentMessenger().externalRoutingOptionChanged(
				hasTenantFeature(TenantFeature.EXTERNAL_ROUTING) && ccs.getDomainSettingsLocal().getSalesforceGatewaySettings().isEnabled());
	}

	public Set<CRMFieldInfo> getAmpCrmFields() {
		return ccs.getCRMManager().getAmpCrmFieldsCfg().getAmpCrmFields();
	}

	public int getMaxConfParticipantsToLeave() {
		// With the extended conference option the limit is Short.MAX_VALUE, 32767; otherwise it is
		// 3.
		return isExtendedConferenceAllowed ? Short.MAX_VALUE : 3;
	}

	public void setExtendedConferenceAllowed(boolean allow) {
		isExtendedConferenceAllowed = allow;
	}

	public Five9AccessSettings getFive9AccessSettings() {
		return domainSettingsLocal.getFive9AccessSettings();
	}

	public void setFive9AccessSettings(Five9AccessSettings five9AccessSettings, Source source) throws Five9AccessIncorrectSettingsException {
		Five9AccessSettings oldValue = null;
		// The old value is read and the new one written inside one joinable transaction, so the
		// audit event pairs the value that was actually replaced. If the write or commit throws,
		// no event is logged.
		try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
			oldValue = domainSettingsLocal.getFive9AccessSettings();
			domainSettingsLocal.setFive9AccessSettings(five9AccessSettings);
			tx.commit();
		}
		// The audit event is sent only after commit, so it never reports a change that was rolled
		// back.
		Five9AccessSettingsChange construct = construct(oldValue, five9AccessSettings);
		EventLoggerHolder.log(logger -> logger.onFive9AccessSettingsChanged(ccs.getDomainId(), source, construct));
	}

	public CallInfo.CallWrapupData getCallWrapupData(Long campaignId) {
		PDCampaignValue campaignValue = (PDCampaignValue) ccs.getObjectsManager().getCache().getCampaigns().findById(campaignId);
		// An unknown campaign id gives null, with a warning in the log.
		if (campaignValue == null) {
			log.warn("CallWrapupData for unknown campaign is requested. Campaign id=" + campaignId);
			return null;
		}
		// A campaign without a wrap-up disposition also gives null, without a warning, so callers
		// cannot tell this case from an unknown campaign.
		if (campaignValue.getCallWrapupDisposition() == null) {
			return null;
		}
		return new CallInfo.CallWrapupData(campaignValue.getCallWrapupDisposition().getId(),
				campaignValue.getCallWrapupTimeout(),
				campaignValue.getCallWrapupReasonCode() == null ? null : campaignValue.getCallWrapupReasonCode().getId(),
				FlagsUtil.isSet(campaignValue.getFlags(), 49)
		);
	}

	public CampaignAttributes.ConferenceDispositioning getConferenceDispositioning(Long campaignId) {
		PDCampaignValue campaignValue = (PDCampaignValue) ccs.getObjectsManager().getCache().getCampaigns().findById(campaignId);
		if (campaignValue == null) {
			log.warn("ConferenceDispositioning for unknown campaign is requested. Campaign id=" + campaignId);
			return null;
		}
		// The dispositioning mode comes entirely from the campaign flags.
		return CampaignAttributes.ConferenceDispositioning.getConferenceDispositioning(campaignValue.getFlags());
	}

	public void sync() {
		updateNumberFormat();
	}

	public EnumFeatureStore<ProvidedAsyncHttpClientOptions.Option, String> getHttpClientOptionStore() {
		return httpClientOptionStore;
	}

	public VccConfig getAsyncHttpClientConfig() {
		return asyncHttpClientConfig;
	}
}
